/*
 * Runs the chess list and game screens in Compose tests against the test server, inside a small
 * NavHost that uses the real view models. The tests cover the empty and filled list, pull to
 * refresh, the drawer, starting a game, moves and promotion, draws, resigning, timeouts,
 * rematches, deletion, in-game chat and status labels. Games are written straight into the
 * server's chess store. Bo's side acts by posting to the server with his own session cookie, and
 * those actions reach the open screen over the game socket, so those tests wait for the socket
 * first. Navigation is checked through the current route and its gameId argument.
 */
package org.telvara.chess

import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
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
import org.telvara.chess.di.AppModule_ProvideChessApiFactory
import org.telvara.chess.model.Game
import org.telvara.chess.ui.components.chessStatusLabel
import org.telvara.chess.di.AppModule_ProvideChessRetrofitFactory
import org.telvara.chess.repository.ChessRepository_Factory
import org.telvara.chess.ui.detail.ChessGameDetailScreen
import org.telvara.chess.ui.detail.ChessGameViewModel_Factory
import org.telvara.chess.ui.dialog.NewChessGameViewModel_Factory
import org.telvara.chess.ui.list.ChessGameListScreen
import org.telvara.chess.ui.list.ChessGameListViewModel_Factory
import org.telvara.stubs.ChessStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.chat
import org.telvara.stubs.chess
import org.telvara.stubs.games
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.openApp
import org.telvara.testing.until

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ChessScreensTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    private val store get() = server.stub.chess
    private val repository by lazy {
        val retrofit = AppModule_ProvideChessRetrofitFactory.provideChessRetrofit(server.okHttp, server.gson, server.session)
        ChessRepository_Factory.newInstance(AppModule_ProvideChessApiFactory.provideChessApi(retrofit))
    }
    /**
     * Assigned inside setContent during composition, so route() fails if called before showApp has
     * composed.
     */
    private lateinit var nav: NavHostController

    /** Ann is signed in and friends with Bo and Cy. */
    @Before
    fun signInAnn() {
        listOf("ann" to "Ann", "bo" to "Bo", "cy" to "Cy").forEach { (id, name) ->
            server.stub.users[id] = StubServer.User(id, "$id@example.org", name)
            // Every user gets a server session, including s-bo, which asBo uses; only ann's
            // session is saved on the device.
            server.stub.sessions["s-$id"] = id
        }
        runBlocking { server.session.saveSession("s-ann") }
        server.stub.chat.befriend("ann", "bo")
        server.stub.chat.befriend("ann", "cy")
    }

    /** A game Ann plays white against [opponent], or black when [annWhite] is false. */
    private fun newGame(opponent: String = "bo", annWhite: Boolean = true, fen: String = ChessStore.START): ChessStore.Game {
        // The constructor takes white before black, so swapping the arguments puts ann on black.
        val g = if (annWhite) ChessStore.Game(server.stub.newId("g"), server.stub.newId("k"), "ann", opponent)
        else ChessStore.Game(server.stub.newId("g"), server.stub.newId("k"), opponent, "ann")
        g.fen = fen
        store.games[g.id] = g
        return g
    }


    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Returns the current route pattern paired with its gameId, for example "chess/{gameId}" to
     * g.id on a game screen, or null when the back stack is empty.
     */
    private fun route() = nav.currentBackStackEntry?.let { it.destination.route to it.arguments?.getString("gameId") }

    /** The list at "chess" and a game at "chess/{gameId}", each with its real view model; [start] opens a game. */
    private fun showApp(start: String? = null, onOpenNotifications: () -> Unit = {}) {
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "chess") {
                composable("chess") {
                    // remember keeps a single list view model across recompositions of this
                    // destination.
                    ChessGameListScreen(
                        nav,
                        onOpenNotifications,
                        viewModel = remember { ChessGameListViewModel_Factory.newInstance(repository, server.session, server.context) },
                        newGameViewModel = { remember { NewChessGameViewModel_Factory.newInstance(repository) } },
                    )
                }
                composable("chess/{gameId}") { entry ->
                    val id = entry.arguments?.getString("gameId").orEmpty()
                    // Keyed on id, so a different game, such as a rematch, gets a new view model.
                    val vm = remember(id) { ChessGameViewModel_Factory.newInstance(SavedStateHandle(mapOf("gameId" to id)), repository, server.session) }
                    ChessGameDetailScreen(nav, vm)
                }
            }
            // Navigates once after the first composition, which leaves chess below the game on the
            // back stack so Go back can return to it.
            if (start != null) LaunchedEffect(Unit) { nav.navigate("chess/$start") }
        }
    }

    /**
     * Waits until the server holds a socket under the game's key, since events sent before it
     * opens would not reach the screen.
     */
    private fun awaitSocket(g: ChessStore.Game) = compose.until { server.stub.games[g.key].orEmpty().isNotEmpty() }

    /** Bo acts on the stand-in as the other side would, through its own session. */
    private fun asBo(path: String, body: String = "{}") {
        val request = Request.Builder().url("${server.stub.url}/chess/$path")
            .header("Cookie", "session=s-bo")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // A separate client sends only bo's cookie, and the request must succeed.
        OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
    }

    /** Waits for [condition]; a failure shown meanwhile fails at once (a cancelled refresh showed one, holding back navigation). */
    private fun untilNoError(condition: () -> Boolean) = compose.until {
        // Checked on every poll rather than only at the end, so an error that shows only briefly
        // is still caught.
        assertTrue(compose.onAllNodesWithText("Something went wrong.").fetchSemanticsNodes().isEmpty())
        condition()
    }

    @Test
    fun showsEmptyStateWithoutGames() {
        showApp()
        waitFor("No games yet")
    }

    @Test
    fun listsActiveAndCompletedGames() {
        newGame("bo")
        // The second game is marked resigned with ann as the winner, so the list shows both an
        // active and a completed section.
        newGame("cy").status = "resigned"
        store.games.values.last().winner = "ann"
        showApp()
        waitFor("Opponent resigned, you win")
        compose.onNodeWithText("Active").assertExists()
        compose.onNodeWithText("Completed").assertExists()
    }

    @Test
    fun pullToRefreshShowsNewGames() {
        newGame("bo")
        showApp()
        waitFor("Bo")
        newGame("cy")
        // Swipes from a quarter of the height down to the bottom to pull to refresh; the game
        // added after the first load appears only after this.
        compose.onRoot().performTouchInput { swipeDown(startY = centerY / 2, endY = bottom) }
        waitFor("Cy")
    }

    @Test
    fun drawerOpensGameAndTopBarOpensNotifications() {
        val g = newGame("bo")
        var notifications = false
        showApp(onOpenNotifications = { notifications = true })
        waitFor("Bo")
        compose.onNodeWithContentDescription("Notifications").performClick()
        assertTrue(notifications)
        compose.onNodeWithContentDescription("Open games").performClick()
        // After the drawer opens, two nodes show Bo; the last one is clicked to open the game.
        compose.until { compose.onAllNodesWithText("Bo").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("Bo").onLast().performClick()
        compose.until { route() == "chess/{gameId}" to g.id }
    }

    @Test
    fun startsGameAgainstFriend() {
        showApp()
        waitFor("Start a game")
        compose.onNodeWithText("Start a game").performClick()
        waitFor("Cy")
        compose.onNodeWithText("Cy").performClick()
        compose.onNodeWithText("Start").performClick()
        // Both must hold: exactly one game was created, and the screen has navigated to its id.
        compose.until { store.games.size == 1 && route()?.second == store.games.keys.first() }
        // The chosen friend is stored as black.
        assertEquals("cy", store.games.values.first().black)
    }

    @Test
    fun opensGameFromMySideAndGoesBack() {
        val g = newGame("bo", annWhite = false)
        showApp(start = g.id)
        waitFor("Opponent's move")
        // Ann plays black: her rank 8 is at the bottom.
        val a1 = compose.onNodeWithContentDescription("a1 Rook").getUnclippedBoundsInRoot()
        val a8 = compose.onNodeWithContentDescription("a8 Rook").getUnclippedBoundsInRoot()
        assertTrue(a1.top < a8.top)
        compose.onNodeWithContentDescription("Go back").performClick()
        compose.until { route()?.first == "chess" }
    }

    @Test
    fun movesAndPromotesPawn() {
        // FEN: a white pawn on a7 one step from promotion, kings on e8 and e1, another white pawn
        // on e2, and white to move.
        val g = newGame("bo", fen = "4k3/P7/8/8/8/8/4P3/4K3 w - - 0 1")
        showApp(start = g.id)
        waitFor("Your move")
        compose.onNodeWithContentDescription("a7 Pawn").performClick()
        compose.onNodeWithContentDescription("a8").performClick()
        waitFor("Promote to")
        compose.onNodeWithContentDescription("Knight").performClick()
        // N3k3 means a white knight on a8 followed by the black king on e8, and the next rank, 8,
        // shows a7 now empty.
        compose.until { store.games[g.id]!!.fen.startsWith("N3k3/8/") }
        waitFor("Opponent's move")
    }

    @Test
    fun offersThenDeclinesAndAcceptsDraw() {
        val g = newGame("bo")
        showApp(start = g.id)
        waitFor("Offer draw")
        compose.onNodeWithText("Offer draw").performClick()
        waitFor("Draw offered, waiting for your opponent")
        // The draw offer is stored under the id of the player who made it.
        assertEquals("ann", store.games[g.id]!!.drawOffer)
        awaitSocket(g)
        // Bo's offer shows ann an incoming offer to answer.
        asBo("${g.id}/-/offer-draw")
        waitFor("Your opponent offers a draw")
        compose.onNodeWithText("Decline").performClick()
        // Declining clears the offer, so bo offers again to test the accept path.
        compose.until { g.drawOffer == null }
        asBo("${g.id}/-/offer-draw")
        waitFor("Your opponent offers a draw")
        compose.onNodeWithText("Accept").performClick()
        // Accepting ends the game with the status draw.
        waitFor("Draw")
        assertEquals("draw", g.status)
    }

    @Test
    fun resignsAfterConfirming() {
        val g = newGame("bo")
        showApp(start = g.id)
        waitFor("Resign")
        compose.onNodeWithText("Resign").performClick()
        waitFor("Resign this game?")
        // The last Resign node is the dialog's confirm button; the first one opened the dialog.
        compose.onAllNodesWithText("Resign").onLast().performClick()
        waitFor("You resigned")
        assertEquals("bo", g.winner)
    }

    @Test
    fun claimsTimeoutWhenOpponentTakesTooLong() {
        val g = newGame("bo", annWhite = false)
        showApp(start = g.id)
        waitFor("Claim timeout")
        compose.onNodeWithText("Claim timeout").performClick()
        // The first claim is refused while the server's timeout has not run out; setting
        // timeoutMillis to 0 makes the next claim succeed.
        waitFor("Your opponent still has time")
        store.timeoutMillis = 0
        compose.onNodeWithText("Claim timeout").performClick()
        waitFor("Opponent out of time, you win")
        assertEquals("timeout", g.status)
    }

    @Test
    fun rematchOpensTheNewGame() {
        val g = newGame("bo")
        showApp(start = g.id)
        waitFor("Offer draw")
        awaitSocket(g)
        compose.onNodeWithText("Offer draw").performClick()
        // Ann's offer must be on record before bo's accept-draw below can end the game.
        compose.until { g.drawOffer == "ann" }
        // Two events at once: the second's refresh cancels the first's, which must not report a failure.
        asBo("${g.id}/-/send", """{"body":"Good game"}""")
        asBo("${g.id}/-/accept-draw")
        // Rematch appears once the accepted draw ends the game.
        untilNoError { compose.onAllNodesWithText("Rematch").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Rematch").performClick()
        // The rematch is the second game in the store, and the screen must navigate to it.
        untilNoError { store.games.size == 2 && route()?.second == store.games.keys.last() }
        // Colours swap: Ann plays black now and waits for Bo.
        waitFor("Opponent's move")
    }

    @Test
    fun deletesGameAfterAMoveThenShowsTheListWithoutIt() {
        val g = newGame("bo")
        server.openApp("chess", "ann").use {
            waitFor("Bo")
            compose.onAllNodesWithText("Bo").onFirst().performClick()
            waitFor("Your move")
            awaitSocket(g)
            // Ann moves e2 to e4 as white, after which it is bo's turn.
            compose.onNodeWithContentDescription("e2 Pawn").performClick()
            compose.onNodeWithContentDescription("e4").performClick()
            untilNoError { compose.onAllNodesWithText("Opponent's move").fetchSemanticsNodes().isNotEmpty() }
            // Two events at once: the second's refresh cancels the first's, which must not report a failure.
            asBo("${g.id}/-/move", """{"from":"e7","to":"e5"}""")
            // Bo's resignation ends the game, and a finished game offers Delete game.
            asBo("${g.id}/-/resign")
            untilNoError { compose.onAllNodesWithText("Delete game").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Delete game").performClick()
            waitFor("Delete this game?")
            // The confirm button is plain Delete, not the Delete game button that opened the
            // dialog.
            compose.onNodeWithText("Delete").performClick()
            // Back on the list, read again: the game is gone.
            untilNoError { compose.onAllNodesWithText("No games yet").fetchSemanticsNodes().isNotEmpty() }
            // The game must be gone from the server's store as well as from the list.
            assertNull(store.games[g.id])
        }
    }

    /**
     * This wider configuration shows the chat without the Open chat button that the 360 dp default
     * width needs.
     */
    @Test
    @Config(qualifiers = "w900dp-h800dp")
    fun chatReadsOlderAndSends() {
        val g = newGame("bo")
        repeat(55) { g.messages += ChessStore.Message("m$it", "bo", "Line $it", "chat", null, 1_700_000_000L + it) }
        showApp(start = g.id)
        waitFor("Line 54")
        // Send is disabled while the message field is empty.
        compose.onNodeWithContentDescription("Send").assertIsNotEnabled()
        compose.onNodeWithText("Load older messages").performClick()
        // The button disappears once all older messages have been read.
        compose.until { compose.onAllNodesWithText("Load older messages").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Message").performTextInput("Good luck")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.until { g.messages.last().body == "Good luck" }
        // 55 seeded messages plus the one just sent.
        assertEquals(56, g.messages.size)
    }

    @Test
    fun showsChatInSheetOnPhone() {
        val g = newGame("bo")
        g.messages += ChessStore.Message("m1", "bo", "Hi", "chat", null, 1_700_000_000L)
        showApp(start = g.id)
        // At the class's 360 dp width, the chat sits behind Open chat.
        waitFor("Open chat")
        compose.onNodeWithText("Open chat").performClick()
        waitFor("Hi")
    }

    @Test
    fun opponentMoveArrivesOverGameSocket() {
        val g = newGame("bo", annWhite = false)
        showApp(start = g.id)
        waitFor("Opponent's move")
        awaitSocket(g)
        // Bo moves white's e2 pawn to e4; the screen receives the move over the socket and turns
        // to ann's move.
        asBo("${g.id}/-/move", """{"from":"e2","to":"e4"}""")
        waitFor("Your move")
        compose.onNodeWithContentDescription("e4 Pawn").assertExists()
    }

    @Test
    fun statusLabelsFollowCheckAndHowTheGameEnded() {
        // Built in memory, without the server: only the two kings, with black to move, so ann as
        // white is waiting.
        val game = Game(white = "ann", black = "bo", fen = "4k3/8/8/8/8/8/8/4K3 b - - 0 1")
        val labels = listOf(
            game.copy(check = true),
            game.copy(status = "checkmate", winner = "ann"),
            game.copy(status = "checkmate", winner = "bo"),
            game.copy(status = "stalemate"),
        ).map { chessStatusLabel(server.context, it, "ann") }
        // The labels are written from ann's side: her win, her loss, and the neutral outcomes.
        assertEquals(listOf("Check, opponent to move", "Checkmate, you win", "Checkmate, opponent wins", "Stalemate"), labels)
    }
}
