/*
 * Runs the notifications screen and the unread store against the test server. The first test reads
 * one item, reads all and clears all; the second sees a new notification arrive over the live
 * socket. The API, socket and store are built lazily from the server rule's client and session.
 * The view model shares that store, so the count the test waits on is the same one the screen
 * changes.
 */
package org.telvara.android.notifications

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.websocket.MochiWebSocket_Factory
import org.telvara.settings.ui.notifications.NotificationsScreen
import org.telvara.settings.ui.notifications.NotificationsViewModel_Factory
import org.telvara.stubs.addNotification
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until
import org.telvara.testing.signIn

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * The server rule runs first, so its session and client exist before the compose rule starts.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    private val user = "alice"

    /**
     * Lazy, so it is built inside a test after the server rule has set up its client.
     */
    private val api by lazy {
        NotificationsModule_ProvideNotificationsApiFactory.provideNotificationsApi(
            NotificationsModule_ProvideNotificationsRetrofitFactory.provideNotificationsRetrofit(server.okHttp, server.gson, server.session),
        )
    }
    private val socket by lazy { MochiWebSocket_Factory.newInstance(server.okHttp, server.session, server.gson) }
    private val store by lazy {
        // One store over the same API and socket, used by the view model in the first test and
        // started directly in the second.
        NotificationsUnreadStore_Factory.newInstance(NotificationsRepository_Factory.newInstance(api), socket, server.session, server.context)
    }

    // Replies from the stand-in resume view-model coroutines on the main looper, which waitUntil alone doesn't run.

    @After
    fun closeSocket() = socket.disconnect()

    @Test
    fun listReadOneReadAllAndClearAll() {
        server.signIn(user)
        server.stub.addNotification(user, "Bob replied")
        server.stub.addNotification(user, "Carol mentioned you", link = "forums/1")
        server.stub.addNotification(user, "Dan liked your post")
        // Given the same store, so marking items read in the screen lowers store.count.
        val viewModel = NotificationsViewModel_Factory.newInstance(NotificationsRepository_Factory.newInstance(api), store, socket, server.session)
        val opened = mutableListOf<String>()
        compose.setContent {
            CompositionLocalProvider(LocalFormat provides Format(server.context)) {
                NotificationsScreen(onBack = {}, onOpen = { opened += it }, viewModel = viewModel)
            }
        }
        // Waits for the three unread items to load before clicking.
        compose.until { store.count.value == 3 }
        // Tapping the one item with a link both opens it and marks it read. The count drops to 2
        // and opened holds its link.
        compose.onNodeWithText("Carol mentioned you").performClick()
        compose.until { store.count.value == 2 }
        assertEquals(listOf("forums/1"), opened)

        // Marking all read takes the count to 0.
        compose.onNodeWithContentDescription("Mark all as read").performClick()
        compose.until { store.count.value == 0 }

        // Clear all asks for confirmation first, and only the dialog's Clear button removes the
        // items.
        compose.onNodeWithContentDescription("Clear all").performClick()
        compose.onNodeWithText("Clear all notifications?").assertExists()
        compose.onNodeWithText("Clear").performClick()
        compose.until { compose.onAllNodesWithText("No notifications").fetchSemanticsNodes().isNotEmpty() }
        // Checks the server as well: the list call after clearing returns no items.
        assertTrue(runBlocking { api.list().body()!!.data.isEmpty() })
    }

    @Test
    fun newNotificationOnLiveSocketRaisesUnreadCount() {
        server.signIn(user)
        server.stub.addNotification(user, "Bob replied")
        // Starts the store, which brings the count to 1 and registers a socket for the user on the
        // server.
        store.start()
        runBlocking {
            // Bounded at 5 s, so a missed socket message fails the test instead of hanging it.
            withTimeout(5_000) {
                store.count.first { it == 1 }
                // Waits until the server holds a socket for the user, so the second notification
                // goes out live and is not missed.
                while (server.stub.sockets[user].isNullOrEmpty()) delay(20)
                server.stub.addNotification(user, "Carol mentioned you")
                store.count.first { it == 2 }
            }
        }
    }
}
