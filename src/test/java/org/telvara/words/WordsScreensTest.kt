/*
 * Drives the words game list and game detail screens against the stub server under Robolectric, at
 * a fixed phone-sized screen. Each test signs ann in with friends and creates games through the
 * real repository or straight in the stub store. It then acts on board cells and rack tiles found
 * by test tags. Results are checked both on screen and in the stub's game state, and waits advance
 * the main looper's clock so that delayed work such as the dictionary check can run.
 */
package org.telvara.words

import android.os.Looper
import java.time.Duration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.telvara.stubs.StubServer
import org.telvara.stubs.WordsStore
import org.telvara.stubs.chat
import org.telvara.stubs.games
import org.telvara.stubs.words
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.words.di.AppModule_ProvideWordsApiFactory
import org.telvara.words.di.AppModule_ProvideWordsRetrofitFactory
import org.telvara.words.repository.WordsRepository_Factory
import org.telvara.words.ui.detail.WordsGameDetailScreen
import org.telvara.words.ui.detail.WordsGameViewModel_Factory
import org.telvara.words.ui.list.WordsGameListScreen
import org.telvara.words.ui.list.WordsGameListViewModel_Factory

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class WordsScreensTest {
    /**
     * The server rule is the outer one, so the stub runs for the whole life of the compose rule.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    private val store get() = server.stub.words
    /**
     * Lazy, so it is built once the server rule has started. It uses the app's Retrofit factory
     * with the server's client, Gson and session store.
     */
    private val repository by lazy {
        val retrofit = AppModule_ProvideWordsRetrofitFactory.provideWordsRetrofit(server.okHttp, server.gson, server.session)
        WordsRepository_Factory.newInstance(AppModule_ProvideWordsApiFactory.provideWordsApi(retrofit))
    }

    /** Ann is signed in and friends with Bo and Cy; Bo has a session too. */
    @Before
    fun signInAnn() {
        // Every user gets a session named s- plus their id, so a test can later act as bo over raw
        // HTTP, while only ann's session is saved for the app.
        listOf("ann" to "Ann", "bo" to "Bo", "cy" to "Cy").forEach { (id, name) ->
            server.stub.users[id] = StubServer.User(id, "$id@example.org", name)
            server.stub.sessions["s-$id"] = id
        }
        runBlocking { server.session.saveSession("s-ann") }
        server.stub.chat.befriend("ann", "bo")
        server.stub.chat.befriend("ann", "cy")
    }

    /** A game Ann starts with [players], her rack set to [rack]. */
    private fun newGame(vararg players: String = arrayOf("bo"), rack: String = "CATSEE_"): WordsStore.Game {
        // Created through the repository as ann, so she is player 0 and racks[0] is hers. That
        // rack is then cleared and refilled in the given order, and '_' gives a blank, as the
        // blank test shows.
        val id = runBlocking { repository.create(players.toList(), "us") }.id
        return store.games[id]!!.also { it.racks[0].apply { clear(); addAll(rack.toList()) } }
    }

    /** Waits for [condition], moving the main looper's clock on too, for the dictionary check's delay. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(30_000) {
        // Each poll moves the main looper's clock 50 ms forward, so delayed tasks come due while
        // waitUntil keeps polling for up to 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    /**
     * Matches the exact text, not a substring.
     */
    private fun waitFor(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * wrap lets a test put providers, such as a lifecycle owner, around the screen. Because
     * readiness is judged by "Your move", showGame suits only games where it is ann's turn.
     */
    private fun showGame(game: WordsStore.Game, onBack: () -> Unit = {}, wrap: @Composable (@Composable () -> Unit) -> Unit = { it() }) {
        val vm = WordsGameViewModel_Factory.newInstance(repository, SavedStateHandle(mapOf("gameId" to game.id)))
        compose.setContent { wrap { WordsGameDetailScreen(game.id, onBack = onBack, model = vm) } }
        waitFor("Your move")
    }

    private fun showList(onGameClick: (String) -> Unit = {}, onLogout: () -> Unit = {}) {
        val vm = WordsGameListViewModel_Factory.newInstance(repository, server.session)
        compose.setContent { WordsGameListScreen(onGameClick = onGameClick, onLogout = onLogout, viewModel = vm) }
    }

    /**
     * Cells are tagged by row and column from 0 on the 15 by 15 board.
     */
    private fun cell(row: Int, col: Int) = compose.onNodeWithTag("words-cell-$row-$col")

    /**
     * Rack slots are tagged by current position, which shifts as tiles leave the rack.
     */
    private fun rack(index: Int) = compose.onNodeWithTag("words-rack-$index")

    /** Lays rack tile [index] on a cell by tapping both. */
    private fun lay(index: Int, row: Int, col: Int) {
        rack(index).performClick()
        cell(row, col).performClick()
    }

    /**
     * Reads the first text of each of the seven slots, so it needs a full rack.
     */
    private fun rackLetters() = (0..6).map { rack(it).fetchSemanticsNode().config[SemanticsProperties.Text].first().text }

    private fun menu(item: String) {
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun listsMyGamesAndOpensOne() {
        val game = newGame("bo", "cy")
        var opened: String? = null
        showList(onGameClick = { opened = it })
        waitFor("Bo, Cy")
        // The closed drawer holds the same game: the list's card comes first.
        compose.onAllNodesWithText("Your turn")[0].assertExists()
        compose.onAllNodesWithText("Bo, Cy")[0].performClick()
        // The click reports the game's fingerprint, not its store id.
        assertEquals(game.fingerprint, opened)
    }

    @Test
    fun sidebarOpensFromDrawerButton() {
        val game = newGame("bo")
        var opened: String? = null
        showList(onGameClick = { opened = it })
        waitFor("Bo")
        compose.onNodeWithContentDescription("Scores").performClick()
        waitFor("Active")
        // Index 1 is the drawer's copy of the name; index 0 is the list card.
        compose.onAllNodesWithText("Bo")[1].performClick()
        until { opened == game.fingerprint }
    }

    @Test
    fun logsOutFromOverflow() {
        var loggedOut = false
        showList(onLogout = { loggedOut = true })
        waitFor("No games yet")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Log out").performClick()
        assertTrue(loggedOut)
    }

    @Test
    fun startsNewGameWithFriendsAndLanguage() {
        var opened: String? = null
        showList(onGameClick = { opened = it })
        waitFor("No games yet")
        compose.onNodeWithContentDescription("New game").performClick()
        waitFor("Cy")
        compose.onNodeWithText("Cy").performClick()
        compose.onNodeWithText("UK English").performClick()
        compose.onNodeWithText("Start game").performClick()
        until { opened != null }
        val game = store.games.values.single()
        assertEquals(listOf("ann", "cy"), game.players)
        assertEquals("uk", game.language)
        assertEquals(game.fingerprint, opened)
    }

    @Test
    fun viewsGameAndRefreshesOnResume() {
        val game = newGame("bo", "cy")
        // A registry without main-thread checks, started RESUMED, so the test can step it to
        // CREATED and back and trigger the screen's on-resume refresh.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
        }
        showGame(game) { CompositionLocalProvider(LocalLifecycleOwner provides owner) { it() } }
        compose.onNodeWithText("Bo, Cy (3p)").assertExists()
        compose.onNodeWithText("You").assertExists()
        // The tiles-left count follows the bag size the game was created with.
        compose.onNodeWithText("${game.bag.size} tiles left").assertExists()
        // 14,14 is the last cell of the 15 by 15 board.
        cell(14, 14).assertExists()
        // The score changes only in the store, and 42 appears only after the pause and resume make
        // the screen fetch again.
        game.scores[1] = 42
        compose.runOnIdle { owner.lifecycle.currentState = Lifecycle.State.CREATED }
        compose.runOnIdle { owner.lifecycle.currentState = Lifecycle.State.RESUMED }
        waitFor("42")
    }

    @Test
    fun placesTilesByTapAndDragWithBlankLetter() {
        // Three blanks sit at rack slots 3 to 5.
        showGame(newGame(rack = "CAT___E"))
        lay(0, 7, 7)
        cell(7, 7).assertTextContains("C")
        // The rack closes up: A is now first; drag it onto the cell right of C.
        val target = cell(7, 8).fetchSemanticsNode().boundsInRoot.center
        val from = rack(0).fetchSemanticsNode().boundsInRoot
        rack(0).performTouchInput {
            down(center)
            moveBy(androidx.compose.ui.geometry.Offset(40f, 0f))
            moveTo(target - from.topLeft)
            up()
        }
        until { runCatching { cell(7, 8).assertTextContains("A") }.isSuccess }
        // T, then a blank played as S.
        lay(0, 7, 9)
        // The blank opens the letter chooser, and picking S makes CATS. The preview is 10: C3 + A1
        // + T1 + blank 0 = 5, doubled on the centre.
        lay(0, 7, 10)
        waitFor("Choose a letter for the blank")
        compose.onNodeWithText("S").performClick()
        cell(7, 10).assertTextContains("S")
        waitFor("CATS 10")
    }

    @Test
    fun recallsAndShufflesRack() {
        showGame(newGame(rack = "CATSEOR"))
        // Laying slot 0 twice takes C, then A. Recall appends them, so the rack reads T S E O R C
        // A and A sits at slot 6.
        lay(0, 7, 7)
        lay(0, 7, 8)
        compose.onNodeWithText("Recall").performClick()
        rack(6).assertTextContains("A")
        val before = rackLetters()
        var after = before
        // A shuffle may give back the same order, so up to five tries are made, stopping at the
        // first change; the same letters must remain.
        repeat(5) {
            if (after == before) {
                menu("Shuffle")
                after = rackLetters()
            }
        }
        assertNotEquals(before, after)
        assertEquals(before.sorted(), after.sorted())
    }

    @Test
    fun submitsMoveWithScorePreviewAndDictionaryCheck() {
        val game = newGame(rack = "CATSEOR")
        showGame(game)
        // T, A, C: a move by the rules, but no word of the list.
        lay(2, 7, 7)
        lay(1, 7, 8)
        lay(0, 7, 9)
        waitFor("Not a valid move")
        // The score is still previewed, but submit stays disabled and no move request reached the
        // stub.
        compose.onNodeWithText("Submit (10)").assertIsNotEnabled()
        assertTrue(server.stub.requests.none { it.url.encodedPath.endsWith("/-/move") })
        compose.onNodeWithText("Recall").performClick()
        // Recalled tiles go back to the rack's end: S E O R T A C.
        lay(6, 7, 7)
        lay(5, 7, 8)
        lay(4, 7, 9)
        waitFor("CAT 10")
        until { runCatching { compose.onNodeWithText("Submit (10)").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Submit (10)").performClick()
        // A turn of 2 marks the move as accepted, and the rack is refilled to seven tiles.
        until { game.turn == 2 }
        // The board string is indexed by row times 15 plus column.
        assertEquals("CAT", String(game.board, 7 * 15 + 7, 3))
        assertEquals(5, game.scores[0])
        assertEquals(7, game.racks[0].size)
    }

    @Test
    fun submitsWhenTheDictionaryCannotBeAsked() {
        // A game made directly in the store with language "xx", ann listed first and her rack set.
        // Submit must still become enabled after the check request.
        val game = WordsStore.Game("w9", "wf9", "wk9", "xx", listOf("ann", "bo")).apply { racks[0].apply { clear(); addAll("CATSEOR".toList()) } }
        store.games[game.id] = game
        showGame(game)
        lay(0, 7, 7)
        lay(0, 7, 8)
        lay(0, 7, 9)
        // Waiting for the check request first ensures the button state reflects the check's
        // outcome, not the state before it.
        until { server.stub.requests.any { it.url.encodedPath == "/words/check" } }
        until { runCatching { compose.onNodeWithText("Submit (10)").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Submit (10)").performClick()
        until { game.turn == 2 }
    }

    @Test
    fun exchangesTiles() {
        // Selecting slots 0 and 1 exchanges two Qs, leaving QSEOR at the front of the rack.
        val game = newGame(rack = "QQQSEOR")
        val bag = game.bag.size
        showGame(game)
        menu("Exchange tiles")
        rack(0).performClick()
        rack(1).performClick()
        waitFor("2 tiles to exchange")
        compose.onNodeWithText("Exchange").performClick()
        until { game.turn == 2 }
        assertEquals("QSEOR", game.racks[0].take(5).joinToString(""))
        // Two tiles go back into the bag and two are drawn, so its size is unchanged.
        assertEquals(bag, game.bag.size)
    }

    @Test
    fun passesTurn() {
        val game = newGame("bo")
        showGame(game)
        menu("Pass")
        waitFor("Bo's move")
        // Passing hands the turn to bo, so the stored turn is 2.
        assertEquals(2, game.turn)
    }

    @Test
    fun resignsAfterConfirming() {
        val game = newGame("bo")
        showGame(game)
        menu("Resign")
        waitFor("Are you sure you want to resign this game?")
        compose.onAllNodesWithText("Resign")[0].performClick()
        waitFor("You resigned")
        // Resigning sets the game to resigned and makes the other player the winner.
        assertEquals("resigned", game.status)
        assertEquals("bo", game.winner)
    }

    @Test
    fun rematchLeavesForNewGame() {
        // Marked finished with ann as winner straight in the store, so the screen shows "You win"
        // rather than "Your move", which is why showGame isn't used.
        val game = newGame("bo").apply { status = "finished"; winner = "ann" }
        var left = false
        val vm = WordsGameViewModel_Factory.newInstance(repository, SavedStateHandle(mapOf("gameId" to game.id)))
        compose.setContent { WordsGameDetailScreen(game.id, onBack = { left = true }, model = vm) }
        waitFor("You win")
        menu("Rematch")
        until { left }
        // The rematch is the last game in the store, with the same players and an active status.
        val rematch = store.games.values.last()
        assertEquals(listOf("ann", "bo"), rematch.players)
        assertEquals("active", rematch.status)
    }

    @Test
    fun deletesGame() {
        val game = newGame("bo")
        var left = false
        showGame(game, onBack = { left = true })
        menu("Delete game")
        until { left }
        // Deleting removes the game from the store and then calls onBack.
        assertTrue(store.games.isEmpty())
    }

    @Test
    @Config(qualifiers = "w800dp-h900dp")
    fun chatsWithMoveAndSystemRows() {
        val game = newGame("bo")
        // A move row is shown as "Bo played DOG 5", a pass keeps its own body, and a resign with
        // an empty body is shown as "Bo resigned".
        game.messages += WordsStore.Message("m1", "bo", "DOG 5", "move", null, 1)
        game.messages += WordsStore.Message("m2", "bo", "Bo passed", "system", "pass", 2)
        game.messages += WordsStore.Message("m3", "bo", "", "system", "resign", 3)
        showGame(game)
        compose.onNodeWithText("Bo played DOG 5").assertExists()
        compose.onNodeWithText("Bo passed").assertExists()
        compose.onNodeWithText("Bo resigned").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("Good luck")
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor("Good luck")
        assertEquals("Good luck", game.messages.last().body)
    }

    @Test
    fun updatesLiveWhenOtherSidePlays() {
        val game = newGame("bo")
        // ann passes first so that it is bo's turn, and bo's rack is then set to hold D, O and G.
        runBlocking { repository.pass(game.id) }
        game.racks[1].apply { clear(); addAll("DOGSEAT".toList()) }
        val vm = WordsGameViewModel_Factory.newInstance(repository, SavedStateHandle(mapOf("gameId" to game.id)))
        compose.setContent { WordsGameDetailScreen(game.id, model = vm) }
        waitFor("Bo's move")
        // Before posting, the test waits until the stub lists something under the game's key.
        until { server.stub.games[game.key].orEmpty().isNotEmpty() }
        // DOG across the centre, posted as bo with bo's session cookie.
        val body = """{"placements":[{"row":7,"col":7,"letter":"D","blank":false},{"row":7,"col":8,"letter":"O","blank":false},{"row":7,"col":9,"letter":"G","blank":false}]}"""
        OkHttpClient().newCall(
            Request.Builder().url("${server.stub.url}/words/${game.id}/-/move").header("Cookie", "session=s-bo")
                .post(body.toRequestBody("application/json".toMediaType())).build(),
        ).execute().use { assertEquals(200, it.code) }
        // The screen turns back to ann's move and shows the O at 7,8 with no user action.
        waitFor("Your move")
        cell(7, 8).assertTextContains("O")
    }
}
