/*
 * Builds the notification unread store by hand from the generated factory classes. The API client,
 * the socket and the session all point at the stub server. The test then checks that the bell
 * shows the live unread count and reports clicks. The server rule starts before the compose rule.
 * The socket is created lazily and disconnected after each test.
 */
package org.telvara.android.ui.components

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telvara.android.notifications.NotificationsModule_ProvideNotificationsApiFactory
import org.telvara.android.notifications.NotificationsModule_ProvideNotificationsRetrofitFactory
import org.telvara.android.notifications.NotificationsRepository_Factory
import org.telvara.android.notifications.NotificationsUnreadStore_Factory
import org.telvara.android.websocket.MochiWebSocket_Factory
import org.telvara.stubs.addNotification
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.signIn

@RunWith(RobolectricTestRunner::class)
class NotificationBellTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * lazy defers building the socket until the rules have started the server. It shares the
     * server's client, session and Gson with the Retrofit client built below.
     */
    private val socket by lazy { MochiWebSocket_Factory.newInstance(server.okHttp, server.session, server.gson) }

    @After
    fun closeSocket() = socket.disconnect()

    @Test
    fun bellShowsLiveUnreadCount() {
        server.signIn("alice")
        // One notification for the signed-in user alice, so the badge is expected to read "1".
        server.stub.addNotification("alice", "Bob replied")
        val api = NotificationsModule_ProvideNotificationsApiFactory.provideNotificationsApi(
            NotificationsModule_ProvideNotificationsRetrofitFactory.provideNotificationsRetrofit(server.okHttp, server.gson, server.session),
        )
        // The store gets the repository, the socket, the same session and the context, so REST and
        // socket traffic run as the same user.
        val store = NotificationsUnreadStore_Factory.newInstance(NotificationsRepository_Factory.newInstance(api), socket, server.session, server.context)
        var opened = false
        compose.setContent { NotificationBell(onClick = { opened = true }, store = store) }

        compose.waitUntil(30_000) {
            // Runs tasks queued on the paused main looper on every poll, so work posted back from
            // background threads can reach the UI before each check.
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Notifications").performClick()
        assertTrue(opened)
    }
}
