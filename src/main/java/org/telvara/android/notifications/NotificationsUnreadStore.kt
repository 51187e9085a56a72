package org.telvara.android.notifications

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.telvara.android.auth.SessionManager
import org.telvara.android.websocket.MochiWebSocket
import javax.inject.Inject
import javax.inject.Singleton

/** The live unread count behind the notification bell: counted on the server, recounted on each socket event. */
@Singleton
class NotificationsUnreadStore @Inject constructor(
    private val repository: NotificationsRepository,
    private val webSocket: MochiWebSocket,
    private val sessionManager: SessionManager,
    @ApplicationContext private val context: Context,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var started = false

    private val _count = MutableStateFlow(0)
    val count: StateFlow<Int> = _count.asStateFlow()

    /** Counts now and follows the live socket from then on. */
    @Synchronized
    fun start() {
        if (started || sessionManager.sessionCookieNow() == null) return
        started = true
        scope.launch(start = CoroutineStart.UNDISPATCHED) { webSocket.events.collect { if (it.type == EVENT) refresh() } }
        webSocket.connect()
        scope.launch { refresh() }
    }

    /** Recounts; a failed count keeps the last one. */
    suspend fun refresh() {
        try {
            _count.value = repository.count().count
        } catch (_: Exception) {
        }
    }

    companion object {
        /** The live socket's event for a new notification; its data is the [Notification]. */
        const val EVENT = "notification"
    }
}
