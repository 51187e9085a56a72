/*
 * Keeps one app-wide socket to the server, turning each typed text frame into a SocketEvent on
 * events and reporting open or closed on connected. connect and disconnect change the socket and
 * the wanted flag under the instance lock. Close and failure callbacks go through lost, which
 * clears the current socket and schedules a reconnect with a growing delay, tried only while
 * wanted is still set.
 */
package org.telvara.android.websocket

import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.telvara.android.auth.SessionManager
import javax.inject.Inject
import javax.inject.Singleton

/** One event from the live socket, e.g. type "notification" with the notification as data. */
data class SocketEvent(val type: String, val data: JsonObject)

/** The one live socket to `<server>/_/websocket`; it reconnects after a failure until [disconnect]. */
@Singleton
class MochiWebSocket @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val sessionManager: SessionManager,
    private val gson: Gson,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var socket: WebSocket? = null
    /**
     * Set by connect and cleared by disconnect; a pending retry reads it, so a deliberate
     * disconnect stays closed.
     */
    private var wanted = false
    private var retryDelay = MIN_RETRY

    /**
     * With no replay, events that arrive while nobody collects are lost, and once 64 wait for a
     * slow collector, tryEmit drops new ones rather than block the socket thread.
     */
    private val _events = MutableSharedFlow<SocketEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<SocketEvent> = _events.asSharedFlow()

    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected.asStateFlow()

    /** Opens the socket if it isn't open; does nothing without a signed-in session. */
    @Synchronized
    fun connect() {
        wanted = true
        if (socket != null) return
        val server = sessionManager.serverUrlNow() ?: return
        if (sessionManager.sessionCookieNow() == null) return
        val request = Request.Builder().url("$server/_/websocket".replaceFirst("http", "ws")).build()
        socket = okHttpClient.newWebSocket(request, Listener())
    }

    @Synchronized
    fun disconnect() {
        wanted = false
        socket?.close(1000, null)
        socket = null
        _connected.value = false
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            retryDelay = MIN_RETRY
            _connected.value = true
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val json = try {
                gson.fromJson(text, JsonObject::class.java)
            } catch (_: Exception) {
                null
            }
            // Bad JSON or a missing or non-primitive type drops the frame; missing or non-object
            // data becomes an empty object.
            val type = json?.get("type")?.takeIf { it.isJsonPrimitive }?.asString ?: return
            _events.tryEmit(SocketEvent(type, json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close with its code, so the close completes and onClosed
            // follows.
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)
    }

    private fun lost(webSocket: WebSocket) {
        synchronized(this) {
            // Ignores late callbacks from a socket that disconnect or a reconnect has already
            // replaced, so one loss schedules one retry.
            if (socket !== webSocket) return
            socket = null
            _connected.value = false
        }
        scope.launch {
            delay(retryDelay)
            // Doubles per loss, giving 1, 2, 4, 8 and 16 seconds, then 30, until onOpen resets it.
            retryDelay = (retryDelay * 2).coerceAtMost(MAX_RETRY)
            if (wanted) connect()
        }
    }

    private companion object {
        const val MIN_RETRY = 1_000L
        const val MAX_RETRY = 30_000L
    }
}
