/*
 * Tests the Go game screens inside a small NavHost with a list route "go" and a detail route
 * "go/{gameId}", so route() can read navigation from the back stack. Each test seeds GoStore
 * games, renders with showApp at a phone-sized qualifier, and drives the UI through Compose
 * semantics. Bo's side of a game is played through asBo, which posts over HTTP with his own
 * session. awaitSocket must be called before such a post so the update reaches the open screen.
 * The detail view model is captured as it is created, so tests can wait on its state between
 * steps.
 */
package org.telvara.go

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.telvara.go.di.AppModule_ProvideGoApiFactory
import org.telvara.go.model.Game
import org.telvara.go.ui.detail.GoGameDetailUiState
import org.telvara.go.di.AppModule_ProvideGoRetrofitFactory
import org.telvara.go.repository.GoRepository_Factory
import org.telvara.go.ui.detail.GoGameDetailScreen
import org.telvara.go.ui.detail.GoGameViewModel
import org.telvara.go.ui.detail.GoGameViewModel_Factory
import org.telvara.go.ui.list.GoGameListScreen
import org.telvara.go.ui.list.GoGameListViewModel_Factory
import org.telvara.stubs.GoStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.chat
import org.telvara.stubs.games
import org.telvara.stubs.go
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.openApp
import org.telvara.testing.until

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class GoScreensTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    private val store get() = server.stub.go
    private val repository by lazy {
        // Retrofit is built from the server's HTTP client, Gson and session, like the app's module
        // does.
        val retrofit = AppModule_ProvideGoRetrofitFactory.provideGoRetrofit(server.okHttp, server.gson, server.session)
        GoRepository_Factory.newInstance(AppModule_ProvideGoApiFactory.provideGoApi(retrofit))
    }
    /**
     * Both lateinit fields are assigned during composition in showApp, so they may only be read
     * after it has run.
     */
    private lateinit var nav: NavHostController
    private lateinit var detail: GoGameViewModel

    /** Ann is signed in and friends with Bo and Cy. */
    @Before
    fun signInAnn() {
        listOf("ann" to "Ann", "bo" to "Bo", "cy" to "Cy").forEach { (id, name) ->
            server.stub.users[id] = StubServer.User(id, "$id@example.org", name)
            server.stub.sessions["s-$id"] = id
        }
        runBlocking { server.session.saveSession("s-ann") }
        server.stub.chat.befriend("ann", "bo")
        server.stub.chat.befriend("ann", "cy")
    }

    /** A 9×9 game Ann plays black against [opponent], or white when [annBlack] is false. */
    private fun newGame(opponent: String = "bo", annBlack: Boolean = true): GoStore.Game {
        // Black is Ann when annBlack is true, otherwise the opponent. Every game is 9×9 with komi
        // 6.5, and ids come from the stub with "g" and "k" prefixes.
        val g = GoStore.Game(server.stub.newId("g"), server.stub.newId("k"), if (annBlack) "ann" else opponent, if (annBlack) opponent else "ann", 9, 6.5)
        store.games[g.id] = g
        return g
    }


    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Returns the current route pattern and its gameId argument, or null before anything is on the
     * back stack.
     */
    private fun route() = nav.currentBackStackEntry?.let { it.destination.route to it.arguments?.getString("gameId") }

    private fun showApp(start: String? = null, onOpenNotifications: () -> Unit = {}) {
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "go") {
                composable("go") {
                    // remember keeps one list view model across recompositions.
                    GoGameListScreen(nav, onOpenNotifications, remember { GoGameListViewModel_Factory.newInstance(repository) })
                }
                composable("go/{gameId}") { entry ->
                    val id = entry.arguments?.getString("gameId").orEmpty()
                    // Keyed on the id, so a different game gets a new view model. Each new one is
                    // also stored in detail.
                    val vm = remember(id) { GoGameViewModel_Factory.newInstance(SavedStateHandle(mapOf("gameId" to id)), repository).also { detail = it } }
                    GoGameDetailScreen(nav, onOpenNotifications, vm)
                }
            }
            // Navigates to the game once, leaving the list underneath so Back returns to it.
            if (start != null) LaunchedEffect(Unit) { nav.navigate("go/$start") }
        }
    }

    /**
     * Waits until the stub has a non-empty entry under the game's key, the sign that the screen's
     * socket has attached.
     */
    private fun awaitSocket(g: GoStore.Game) = compose.until { server.stub.games[g.key].orEmpty().isNotEmpty() }

    /** Bo acts on the stand-in as the other side would, through its own session. */
    private fun asBo(path: String, body: String = "{}") {
        val request = Request.Builder().url("${server.stub.url}/go/$path")
            .header("Cookie", "session=s-bo")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // Asserts success, so a refused request by Bo fails the test instead of being ignored.
        OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
    }

    /** Opens the sidebar and waits for it to slide in: an opening that starts late cancels the closing a touch in it begins. */
    private fun openSidebar() {
        compose.onNodeWithContentDescription("Open games").performClick()
        // The sidebar counts as open once New game's x position is no longer negative.
        compose.until { compose.onNodeWithText("New game").fetchSemanticsNode().positionInRoot.x >= 0f }
    }

    private fun menu(item: String) {
        compose.onNodeWithContentDescription("More actions").performClick()
        waitFor(item)
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun listsGamesFilteredFromSidebar() {
        newGame("bo")
        // The second game is resigned, so it shows only under the Completed filter.
        newGame("cy").status = "resigned"
        showApp()
        waitFor("Ann vs Bo")
        compose.onNodeWithText("Ann vs Cy").assertDoesNotExist()
        openSidebar()
        compose.onNodeWithText("Completed").performClick()
        waitFor("Ann vs Cy")
        compose.onNodeWithText("Ann vs Bo").assertDoesNotExist()
    }

    @Test
    fun topBarOpensNotificationsAndSnackbarTellsFailures() {
        var notifications = false
        showApp(onOpenNotifications = { notifications = true })
        waitFor("No active games")
        compose.onNodeWithContentDescription("Notifications").performClick()
        assertTrue(notifications)
        // Removing Ann's session makes the next request fail, which the snackbar reports as a
        // sign-in prompt.
        server.stub.sessions.remove("s-ann")
        openSidebar()
        compose.onNodeWithText("New game").performClick()
        waitFor("Please sign in again.")
    }

    @Test
    fun startsGameWithFriendSizeAndKomi() {
        showApp()
        waitFor("No active games")
        openSidebar()
        compose.onNodeWithText("New game").performClick()
        waitFor("Bo")
        compose.onNodeWithText("Bo").performClick()
        compose.onNodeWithText("9×9").performClick()
        // Komi 25 is outside 0 to 20, so an error appears and Start is disabled.
        compose.onNode(hasSetTextAction()).performTextReplacement("25")
        waitFor("Komi must be a number from 0 to 20")
        compose.onNodeWithText("Start").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("7.5")
        compose.onNodeWithText("Start").performClick()
        // Waits both for the game to exist and for navigation to have reached its id.
        compose.until { store.games.size == 1 && route()?.second == store.games.keys.first() }
        val g = store.games.values.first()
        // Ann took black, so Bo is white. The size comes from the 9×9 chip and the komi from the
        // field.
        assertEquals(listOf("bo", 9, 7.5), listOf(g.white, g.size, g.komi))
    }

    @Test
    fun viewsGameWithHeaderColourAndBoard() {
        // Ann plays white, so the game opens on the opponent's move.
        val g = newGame("bo", annBlack = false)
        showApp(start = g.id)
        waitFor("Go 9×9")
        compose.onNodeWithText("Opponent's move").assertExists()
        compose.onNodeWithText("White").assertExists()
        // Intersections are described "x,y", and 8,8 is the far corner of a 9×9 board.
        compose.onNodeWithContentDescription("8,8").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.until { route()?.first == "go" }
    }

    @Test
    fun placesStone() {
        val g = newGame("bo")
        showApp(start = g.id)
        waitFor("Your move")
        compose.onNodeWithContentDescription("2,3").performClick()
        waitFor("Opponent's move")
        // FEN rows are split on "/", so clicking 2,3 puts 'b' at row 3, column 2.
        assertEquals('b', g.fen.split("/")[3][2])
        compose.onNodeWithContentDescription("2,3 black").assertExists()
    }

    @Test
    fun passEndsGameAfterOpponentPassedThenTheListNoLongerHasItActive() {
        // One pass is already recorded, so Ann's pass ends the game and the confirm dialog offers
        // Pass and end.
        val g = newGame("bo").apply { passes = 1 }
        server.openApp("go", "ann").use { app ->
            waitFor("Ann vs Bo")
            compose.onNodeWithText("Ann vs Bo").performClick()
            waitFor("Your move")
            menu("Pass")
            waitFor("End the game?")
            compose.onNodeWithText("Pass and end").performClick()
            waitFor("Game over, opponent wins")
            assertEquals("finished", g.status)
            // Pressing system back returns to the list, which reloads and no longer lists the game
            // as active.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Back on the list, read again: the game is over.
            waitFor("No active games")
        }
    }

    @Test
    fun offersDrawThenDeclinesAndAcceptsThroughBanner() {
        val g = newGame("bo")
        showApp(start = g.id)
        waitFor("Your move")
        menu("Offer draw")
        waitFor("Draw offered, waiting for an answer")
        assertEquals("ann", g.drawOffer)
        awaitSocket(g)
        // An answer landing after Bo's move would show the game as it was before it.
        compose.until { !detail.uiState.value.isDrawOffering }
        // Bo's offer goes straight to the stub and reaches Ann as a banner.
        asBo("${g.id}/-/offer-draw")
        waitFor("Bo offers a draw")
        compose.onNodeWithText("Decline").performClick()
        // Declining clears drawOffer.
        compose.until { g.drawOffer == null }
        // The decline request must finish before Bo offers again, or its reply could overwrite the
        // new banner.
        compose.until { !detail.uiState.value.isDrawDeclining }
        asBo("${g.id}/-/offer-draw")
        waitFor("Bo offers a draw")
        compose.onNodeWithText("Accept").performClick()
        waitFor("Draw")
        assertEquals("draw", g.status)
    }

    @Test
    fun resignsAfterConfirming() {
        val g = newGame("bo")
        showApp(start = g.id)
        waitFor("Your move")
        menu("Resign")
        waitFor("Resign this game?")
        // onLast picks the dialog's Resign button rather than the menu item.
        compose.onAllNodesWithText("Resign").onLast().performClick()
        waitFor("You resigned")
        // When Ann resigns, Bo becomes the winner.
        assertEquals("bo", g.winner)
    }

    @Test
    fun rematchOpensTheNewGame() {
        val g = newGame("bo").apply { status = "draw" }
        showApp(start = g.id)
        waitFor("Draw")
        menu("Rematch")
        // A rematch creates a second game. The check expects it as the last key and waits for
        // navigation to that game.
        compose.until { store.games.size == 2 && route()?.second == store.games.keys.last() }
        waitFor("Opponent's move")
    }

    @Test
    fun deletesFinishedGameAfterConfirmingThenGoesBack() {
        val g = newGame("bo").apply { status = "draw" }
        showApp(start = g.id)
        waitFor("Draw")
        menu("Delete game")
        waitFor("Delete this game?")
        compose.onNodeWithText("Delete").performClick()
        compose.until { route()?.first == "go" }
        assertNull(store.games[g.id])
    }

    @Test
    @Config(qualifiers = "w900dp-h800dp")
    fun chatBesideBoardReadsMoreAndSends() {
        val g = newGame("bo")
        repeat(55) { g.messages += GoStore.Message("m$it", "bo", "Line $it", "chat", null, 1_700_000_000L + it) }
        showApp(start = g.id)
        waitFor("Line 54")
        compose.onNodeWithText("Load older messages").performClick()
        // Once every message is loaded, the button disappears.
        compose.until { compose.onAllNodesWithText("Load older messages").fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("Good game")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.until { g.messages.last().body == "Good game" }
        waitFor("Good game")
    }

    @Test
    fun chatOpensInSheetOnPhone() {
        val g = newGame("bo")
        g.messages += GoStore.Message("m1", "bo", "Hi there", "chat", null, 1_700_000_000L)
        showApp(start = g.id)
        waitFor("Your move")
        compose.onNodeWithContentDescription("Open chat").performClick()
        waitFor("Hi there")
    }

    @Test
    fun opponentStoneArrivesOverGameSocket() {
        val g = newGame("bo", annBlack = false)
        showApp(start = g.id)
        waitFor("Opponent's move")
        awaitSocket(g)
        // Bo, playing black, places at 4,4, and the stone reaches Ann only through the socket.
        asBo("${g.id}/-/place", """{"x":4,"y":4}""")
        waitFor("Your move")
        compose.onNodeWithContentDescription("4,4 black").assertExists()
    }

    @Test
    fun lastMoveIsThePointThatGainedAStone() {
        // Only the cell at row 1, column 1 changes from '.' to 'w', so lastMove is (1, 1). With
        // the same FEN or no previous FEN, there is no last move.
        val game = Game(previousFen = "b../.../...", fen = "b../.w./...")
        assertEquals(1 to 1, GoGameDetailUiState(game = game).lastMove)
        assertNull(GoGameDetailUiState(game = game.copy(previousFen = game.fen)).lastMove)
        assertNull(GoGameDetailUiState(game = game.copy(previousFen = null)).lastMove)
    }
}
