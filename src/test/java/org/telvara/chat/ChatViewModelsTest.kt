/*
 * Exercises the chat view models directly, without UI, against the test server. The tests cover
 * the list with search and deleting left chats, paging a chat's messages, sending with ordered
 * attachments, starting a group chat, and the errors for missing, foreign and left chats. Each
 * test signs in ann, builds view models with their factories around one shared ChatRepository, and
 * calls load where needed. It then waits on uiState with a polling helper that also runs queued
 * main-thread work.
 */
package org.telvara.chat

import android.net.Uri
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telvara.android.api.MochiError
import org.telvara.chat.di.AppModule_ProvideChatApiFactory
import org.telvara.chat.di.AppModule_ProvideChatRetrofitFactory
import org.telvara.chat.repository.ChatRepository
import org.telvara.chat.repository.ChatRepository_Factory
import org.telvara.chat.ui.chat.ChatViewModel_Factory
import org.telvara.chat.ui.chatlist.ChatListViewModel_Factory
import org.telvara.chat.ui.newchat.NewChatViewModel_Factory
import org.telvara.chat.ui.settings.ChatSettingsViewModel_Factory
import org.telvara.stubs.ChatStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.chat
import org.telvara.testing.ServerRule
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChatViewModelsTest {
    @get:Rule
    val server = ServerRule()

    private val store get() = server.stub.chat

    private val repository: ChatRepository by lazy {
        val retrofit = AppModule_ProvideChatRetrofitFactory.provideChatRetrofit(server.okHttp, server.gson, server.session)
        ChatRepository_Factory.newInstance(AppModule_ProvideChatApiFactory.provideChatApi(retrofit))
    }

    /** Ann is signed in and friends with Bo and Cy. */
    private fun signInAnn() {
        listOf("ann" to "Ann", "bo" to "Bo", "cy" to "Cy").forEach { (id, name) ->
            server.stub.users[id] = StubServer.User(id, "$id@example.org", name)
        }
        server.stub.sessions["s-ann"] = "ann"
        runBlocking { server.session.saveSession("s-ann") }
        store.befriend("ann", "bo")
        store.befriend("ann", "cy")
    }

    private fun handle(chatId: String) = SavedStateHandle(mapOf("chatId" to chatId))

    /**
     * Each pass idles the main looper so posted view-model work runs, then tests condition on the
     * current value; it sleeps 5 ms between tries and fails with the last value after 5 seconds.
     */
    private fun <T> StateFlow<T>.await(condition: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(value)) return value
            check(System.currentTimeMillis() < end) { "Timed out at $value" }
            Thread.sleep(5)
        }
    }

    @Test
    fun listsSearchesAndDeletesLeftChats() {
        signInAnn()
        val team = runBlocking { repository.create("Team", listOf("bo", "cy")) }
        val dm = runBlocking { repository.create("", listOf("bo")) }
        runBlocking { repository.leave(dm.id) }
        // load is called explicitly, and the state is awaited until isLoading turns false.
        val vm = ChatListViewModel_Factory.newInstance(repository, server.session).apply { load() }

        val state = vm.uiState.await { !it.isLoading }
        // The unnamed chat created with only bo is listed under bo's name, and left is 1 for the
        // chat ann has left.
        assertEquals(listOf("Team" to 0, "Bo" to 1), state.chats.map { it.name to it.left })
        assertEquals(server.stub.url, vm.serverUrl)
        vm.toggleSearch()
        vm.updateSearchQuery("tea")
        // The query tea matches Team; toggling search off again below brings back both chats.
        assertEquals(listOf(team.id), vm.filteredChats().map { it.id })
        vm.toggleSearch()
        assertEquals(2, vm.filteredChats().size)

        // Deleting a left chat drops it from the list and, on the server, removes ann from that
        // chat's left set.
        vm.deleteLeftChat(dm.id)
        assertEquals(listOf(team.id), vm.uiState.await { it.chats.size == 1 }.chats.map { it.id })
        assertTrue("ann" !in store.chats[dm.id]!!.left)
    }

    @Test
    fun readsChatAndLoadsOlderMessages() {
        signInAnn()
        val chat = runBlocking { repository.create("Team", listOf("bo", "cy")) }
        // Sixty messages, one hour (3,600 s) apart, with alternating senders; even indexes come
        // from bo.
        repeat(60) { i ->
            store.chats[chat.id]!!.messages += ChatStore.Message("m$i", if (i % 2 == 0) "bo" else "ann", "Message $i", emptyList(), 1_700_000_000L + i * 3_600)
        }
        val vm = ChatViewModel_Factory.newInstance(handle(chat.fingerprint), repository, server.session, server.context).apply { load() }

        val first = vm.uiState.await { !it.isLoading }
        // The first page holds the newest 50 messages, 10 through 59, oldest first.
        assertEquals((10 until 60).map { "Message $it" }, first.messages.map { it.body })
        // Message 10 has an even index, so it is from bo, sent at 1_700_000_000 + 10 × 3_600 =
        // 1_700_036_000.
        assertEquals("Bo" to 1_700_036_000L, first.messages.first().name to first.messages.first().created)
        assertTrue(first.hasMore)

        // loadMore adds the remaining 10 older messages, and hasMore turns false once the first
        // message has been loaded.
        vm.loadMore()
        val all = vm.uiState.await { it.messages.size == 60 }
        assertEquals((0 until 60).map { "Message $it" }, all.messages.map { it.body })
        assertTrue(!all.hasMore)
    }

    @Test
    fun sendsMessageWithOrderedAttachments() {
        signInAnn()
        val chat = runBlocking { repository.create("", listOf("bo")) }
        val vm = ChatViewModel_Factory.newInstance(handle(chat.id), repository, server.session, server.context).apply { load() }
        vm.uiState.await { !it.isLoading }
        // Three real files in the cache dir give the upload content it can read through file URIs.
        val (a, b, c) = listOf("a", "b", "c").map { name ->
            Uri.fromFile(File(server.context.cacheDir, "$name.txt").apply { writeText("file $name") })
        }

        vm.sendMessage("  ")
        // Trace: [a, b, c]; removing b gives [a, c]; adding a again leaves [a, c] with no
        // duplicate; moving c by -1 gives [c, a]; a second move leaves c at the top.
        vm.addAttachments(listOf(a, b, c))
        vm.removeAttachment(b)
        vm.addAttachments(listOf(a))
        vm.moveAttachment(c, -1)
        vm.moveAttachment(c, -1)
        assertEquals(listOf(c, a), vm.uiState.value.pendingAttachments)
        // The body is stored trimmed as Hello, and the pending attachments are cleared once the
        // send completes.
        vm.sendMessage(" Hello ")

        val sent = vm.uiState.await { it.messages.isNotEmpty() && !it.isSending }
        assertEquals(emptyList<Uri>(), sent.pendingAttachments)
        val stored = store.chats[chat.id]!!.messages.single()
        assertEquals("Hello", stored.body)
        assertEquals(listOf("c.txt", "a.txt"), stored.attachments.map { it.name })
        // Fetches the first stored attachment by id with the authenticated client; finding c's
        // content confirms the upload followed the pending order.
        val served = server.okHttp.newCall(
            Request.Builder().url("${server.stub.url}/chat/${chat.id}/-/attachments/${sent.messages.single().attachments[0].id}").build(),
        ).execute().use { it.body.string() }
        assertEquals("file c", served)
    }

    @Test
    fun startsGroupChat() {
        signInAnn()
        // A new chat needs no saved id; the friends' names are sorted so the check does not depend
        // on the order they load in.
        val vm = NewChatViewModel_Factory.newInstance(SavedStateHandle(), repository)
        assertEquals(listOf("Bo", "Cy"), vm.uiState.await { !it.isLoading }.friends.map { it.name }.sorted())

        vm.create("Team", listOf("bo", "cy"))
        val group = vm.uiState.await { it.created?.name == "Team" }.created!!
        // The creator is stored as the first member, ahead of the chosen friends.
        assertEquals(listOf("ann", "bo", "cy"), store.chats[group.id]!!.members)
    }

    @Test
    fun refusesMissingForeignAndLeftChats() {
        signInAnn()
        // An unknown id surfaces as NotFoundError in uiState.
        val vm = ChatViewModel_Factory.newInstance(handle("nope"), repository, server.session, server.context).apply { load() }
        assertTrue(vm.uiState.await { !it.isLoading }.error is MochiError.NotFoundError)

        // Written straight into the store: a chat between bo and cy that ann never joined, which
        // gives AccessDenied.
        store.chats["other"] = ChatStore.Chat("other", "fp-other", "Theirs", mutableListOf("bo", "cy"))
        val foreign = ChatSettingsViewModel_Factory.newInstance(handle("other"), repository, server.session)
        assertTrue(foreign.uiState.await { !it.isLoading }.error is MochiError.AccessDenied)

        val chat = runBlocking { repository.create("Team", listOf("bo")) }
        val settings = ChatSettingsViewModel_Factory.newInstance(handle(chat.id), repository, server.session)
        settings.uiState.await { !it.isLoading }
        // Deleting while still a member is refused and reported as RequestFailed.
        settings.delete()
        assertTrue(settings.uiState.await { it.error != null }.error is MochiError.RequestFailed)
        runBlocking { repository.leave(chat.id) }
        val left = ChatViewModel_Factory.newInstance(handle(chat.id), repository, server.session, server.context).apply { load() }
        left.uiState.await { !it.isLoading }
        // Once ann has left, a send fails with AccessDenied.
        left.sendMessage("Still here?")
        assertTrue(left.uiState.await { it.error != null }.error is MochiError.AccessDenied)
    }
}
