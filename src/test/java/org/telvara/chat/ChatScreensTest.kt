/*
 * Drives the chat screens with Compose UI tests against the test server. The tests cover the
 * router reopening the last viewed chat, the list with search and its error states, a chat with
 * date headers, sending, drawer actions, a full app flow and the settings screen. Each test signs
 * in ann first and builds view models around one shared ChatRepository. It creates chats through
 * that repository and edits the server's chat store directly to set up or change state. Because
 * loading is asynchronous, the tests wait on visible text or on store contents.
 */
package org.telvara.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.chat.di.AppModule_ProvideChatApiFactory
import org.telvara.chat.di.AppModule_ProvideChatRetrofitFactory
import org.telvara.chat.model.Chat
import org.telvara.chat.repository.ChatRepository_Factory
import org.telvara.chat.ui.chat.ChatScreen
import org.telvara.chat.ui.chat.ChatViewModel_Factory
import org.telvara.chat.ui.chatlist.ChatListScreen
import org.telvara.chat.ui.chatlist.ChatListViewModel_Factory
import org.telvara.chat.ui.router.ChatRouter
import org.telvara.chat.ui.settings.ChatSettingsScreen
import org.telvara.chat.ui.settings.ChatSettingsViewModel_Factory
import org.telvara.stubs.ChatStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.chat
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.openApp
import org.telvara.testing.until

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ChatScreensTest {
    /**
     * Order 0 puts the server rule outside the compose rule, so the server exists before any
     * content is set.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * A getter, so each use reads the chat store from the rule's current server.
     */
    private val store get() = server.stub.chat
    /**
     * lazy defers building the client until a test first uses it, which is after the rules have
     * started the server and its session.
     */
    private val repository by lazy {
        val retrofit = AppModule_ProvideChatRetrofitFactory.provideChatRetrofit(server.okHttp, server.gson, server.session)
        ChatRepository_Factory.newInstance(AppModule_ProvideChatApiFactory.provideChatApi(retrofit))
    }

    /** Ann is signed in and friends with Bo and Cy. */
    @Before
    fun signInAnn() {
        listOf("ann" to "Ann", "bo" to "Bo", "cy" to "Cy").forEach { (id, name) ->
            server.stub.users[id] = StubServer.User(id, "$id@example.org", name)
        }
        server.stub.sessions["s-ann"] = "ann"
        // The session id saved on the device matches the one registered on the server, so requests
        // authenticate as ann.
        runBlocking { server.session.saveSession("s-ann") }
        store.befriend("ann", "bo")
        store.befriend("ann", "cy")
    }

    /**
     * Creates the chat through the repository rather than the UI and blocks until the server
     * returns the created Chat.
     */
    private fun create(name: String, vararg members: String) = runBlocking { repository.create(name, members.toList()) }


    /**
     * Succeeds once any semantics node shows exactly text; fetchSemanticsNodes returns every
     * match, so duplicates do not matter here.
     */
    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun showChat(
        chat: Chat,
        onSelectChat: (String) -> Unit = {},
        onOpenNotifications: () -> Unit = {},
        onLogout: () -> Unit = {},
    ) {
        val list = ChatListViewModel_Factory.newInstance(repository, server.session)
        // The chat view model gets the chat's fingerprint under the chatId key; ChatViewModelsTest
        // passes plain ids under the same key.
        val vm = ChatViewModel_Factory.newInstance(SavedStateHandle(mapOf("chatId" to chat.fingerprint)), repository, server.session, server.context)
        setContent {
            // chatModel is a lambda that returns the single vm built above, so the screen uses
            // that instance.
            ChatScreen(chat.fingerprint, onSelectChat, {}, {}, onOpenNotifications, onLogout, model = list, chatModel = { vm })
        }
    }

    /**
     * Wraps content so that LocalFormat holds a Format built from the test context, the same kind
     * the date assertions build.
     */
    private fun setContent(content: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalFormat provides Format(server.context), content = content) }

    @Test
    fun reopensLastViewedChat() {
        // Records fp-1 as the chat last viewed; the router resolves to it even though no chat with
        // that fingerprint exists on the server.
        LastViewedStore.set(server.context, "chat", "fp-1")
        var resolved: String? = null
        compose.setContent { ChatRouter(onResolve = { resolved = it }) }
        compose.until { resolved == "fp-1" }
    }

    @Test
    fun listsChatsAndSearchesWithoutMatch() {
        create("Team", "bo", "cy")
        compose.setContent {
            ChatListScreen(onChatClick = {}, onNewChat = {}, onLogout = {}, viewModel = ChatListViewModel_Factory.newInstance(repository, server.session))
        }
        waitFor("Team")
        // Opening search reveals the text field; onNode requires exactly one node with a set-text
        // action.
        compose.onNodeWithContentDescription("Search chats").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("nothing like it")
        waitFor("No chats match your search")
    }

    /** A failed load shows its error rather than the empty list's text; a failed delete shows its error too. */
    @Test
    fun chatListShowsAFailedLoadAndAFailedDelete() {
        val team = create("Team", "bo")
        // Ann leaves the chat now, so that once loading works the list shows it as a chat she has
        // left.
        runBlocking { repository.leave(team.id) }
        val vm = ChatListViewModel_Factory.newInstance(repository, server.session)
        // With the server session removed, the view model's first load fails authentication, which
        // gives the sign-in error.
        server.stub.sessions.remove("s-ann")
        compose.setContent { ChatListScreen(onChatClick = {}, onNewChat = {}, onLogout = {}, viewModel = vm) }
        waitFor("Please sign in again.")
        assertEquals(0, compose.onAllNodesWithText("No chats yet").fetchSemanticsNodes().size)
        server.stub.sessions["s-ann"] = "ann"
        // The server URL and session are both saved on the device again before vm.load retries, so
        // the retry authenticates as ann.
        runBlocking { server.session.setServerUrl(server.stub.url); server.session.saveSession("s-ann") }
        vm.load()
        waitFor("You left this chat")
        // Bo adds Ann back meanwhile, so the chat can no longer be deleted.
        store.chats[team.id]!!.apply { members += "ann"; left -= "ann" }
        // Ann is a member again, so the server refuses the delete and the list shows that refusal.
        compose.onNodeWithContentDescription("Delete chat").performClick()
        waitFor("Leave the chat first")
    }

    @Test
    fun readsChatWithDateHeadersAndBubbles() {
        val chat = create("Team", "bo", "cy")
        // Times are in seconds: the first two are 60 s apart on the same day, and the third is
        // 172,800 s (two days) later, so two date headers are expected.
        val days = listOf(1_700_000_000L, 1_700_000_060L, 1_700_172_800L)
        days.forEachIndexed { i, t -> store.chats[chat.id]!!.messages += ChatStore.Message("m$i", "bo", "Hello $i", emptyList(), t) }
        showChat(chat)
        waitFor("Hello 2")
        val format = Format(server.context)
        // Exactly one node with the first day's date shows that m0 and m1 share one header.
        compose.onAllNodesWithText(format.formatDate(days[0])).fetchSemanticsNodes().let { assertEquals(1, it.size) }
        compose.onNodeWithText(format.formatDate(days[2])).assertExists()
        compose.onNodeWithText("Hello 0").assertExists()
        // The header lists the members, with the signed-in user shown as you.
        compose.onNodeWithText("you, Bo, Cy").assertExists()
        // Opening a chat records its fingerprint as last viewed, which is what
        // reopensLastViewedChat reads.
        assertEquals(chat.fingerprint, LastViewedStore.get(server.context, "chat"))
    }

    @Test
    fun sendsMessage() {
        val chat = create("", "bo")
        showChat(chat)
        waitFor("No messages yet")
        compose.onNode(hasSetTextAction()).performTextInput("Hi Bo")
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor("Hi Bo")
        // single() also checks that the send stored exactly one message.
        assertEquals("Hi Bo", store.chats[chat.id]!!.messages.single().body)
    }

    @Test
    fun switchesChatFromDrawer() {
        val team = create("Team", "bo", "cy")
        val other = create("Other", "cy")
        var selected: String? = null
        showChat(team, onSelectChat = { selected = it })
        // The Chats button opens the drawer that lists the other chats.
        compose.onNodeWithContentDescription("Chats").performClick()
        waitFor("Other")
        compose.onNodeWithText("Other").performClick()
        // Choosing a chat in the drawer reports the target's fingerprint through onSelectChat.
        compose.until { selected == other.fingerprint }
    }

    @Test
    fun opensAboutDialog() {
        showChat(create("Team", "bo", "cy"))
        compose.onNodeWithContentDescription("Chats").performClick()
        compose.onNodeWithText("About Mochi").performClick()
        // The dialog counts as open once its Close text appears.
        waitFor("Close")
    }

    @Test
    fun opensNotificationsAndLogsOut() {
        var notifications = false
        var loggedOut = false
        showChat(create("Team", "bo", "cy"), onOpenNotifications = { notifications = true }, onLogout = { loggedOut = true })
        compose.onNodeWithContentDescription("Notifications").performClick()
        // The drawer is opened again to reach Log out.
        compose.onNodeWithContentDescription("Chats").performClick()
        compose.onNodeWithText("Log out").performClick()
        compose.until { notifications && loggedOut }
    }

    @Test
    fun startedChatShowsInListOnReturnAndAnAddedMemberInItsHeader() {
        // openApp launches the whole app at the chat section signed in as ann; use closes it when
        // the block ends.
        server.openApp("chat", "ann").use { app ->
            waitFor("No chats yet")
            compose.onNodeWithContentDescription("New chat").performClick()
            waitFor("Bo")
            compose.onNodeWithText("Bo").performClick()
            compose.onNodeWithText("Start chat").performClick()
            waitFor("No messages yet")
            // Starting a chat with one friend stores ann first, then bo.
            assertEquals(listOf("ann", "bo"), store.chats.values.single().members)
            // Each screen is read again when it comes back into view.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor("Bo")
            compose.onNodeWithText("Bo").performClick()
            waitFor("No messages yet")
            compose.onNodeWithContentDescription("Chat settings").performClick()
            waitFor("Add member")
            compose.onNodeWithText("Add member").performClick()
            waitFor("Cy")
            compose.onNodeWithText("Cy").performClick()
            // Adding a member has no separate save step, so the test waits for the server's member
            // count to reach three.
            compose.until { store.chats.values.single().members.size == 3 }
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // The header now including Cy is the evidence that the chat was read again on return.
            waitFor("you, Bo, Cy")
        }
    }

    @Test
    fun settingsRenameAddRemoveLeaveAndDelete() {
        val chat = create("Team", "bo")
        var deleted = false
        // The settings view model is given the chat id, not its fingerprint.
        val vm = ChatSettingsViewModel_Factory.newInstance(SavedStateHandle(mapOf("chatId" to chat.id)), repository, server.session)
        compose.setContent { ChatSettingsScreen(onBack = {}, onDeleted = { deleted = true }, viewModel = vm) }
        waitFor("Bo")
        compose.onNode(hasSetTextAction()).performTextReplacement("Crew")
        // More than one node shows Rename; keeping only clickable ones and taking the last selects
        // the button.
        compose.onAllNodesWithText("Rename").filter(hasClickAction()).onLast().performClick()
        // Waiting for isSaving to clear as well keeps the next action from overlapping a save that
        // is still running.
        compose.until { store.chats[chat.id]!!.name == "Crew" && !vm.uiState.value.isSaving }
        compose.onNodeWithText("Add member").performClick()
        waitFor("Cy")
        compose.onNodeWithText("Cy").performClick()
        compose.until { vm.uiState.value.chat.members.size == 3 && !vm.uiState.value.isSaving }
        // The first remove icon removes bo, since the check below expects ann and cy to remain.
        compose.onAllNodesWithContentDescription("Remove member").onFirst().performClick()
        // A confirmation follows, with a button also labelled Remove member.
        compose.onNodeWithText("Remove member").performClick()
        compose.until { store.chats[chat.id]!!.members == listOf("ann", "cy") && !vm.uiState.value.isSaving }
        assertEquals("Crew", store.chats[chat.id]!!.name)

        compose.onNodeWithText("Leave chat").performClick()
        // The last Leave chat node is the dialog's confirm button; the first one opened the
        // dialog.
        compose.onAllNodesWithText("Leave chat").onLast().performClick()
        // Delete chat appears only once the chat has been left.
        waitFor("Delete chat")
        compose.onNodeWithText("Delete chat").performClick()
        compose.onAllNodesWithText("Delete chat").onLast().performClick()
        // A completed delete is reported through onDeleted.
        compose.until { deleted }
    }
}
