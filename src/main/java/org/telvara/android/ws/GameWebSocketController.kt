/*
 * Opens one game's socket as soon as it is constructed and exposes its parsed frames as events and
 * its lifecycle as status. Each text frame is parsed into a GameWsFrame and wrapped by
 * GameWsEvent.of; frames that fail to parse are skipped. Status starts as CONNECTING, becomes
 * CONNECTED on open, and becomes DISCONNECTED on close, failure or close(). It never reconnects by
 * itself.
 */
package org.telvara.android.ws

import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** One game's socket at `<server>/_/game/<key>`, open from construction until [close]. */
class GameWebSocketController(okHttpClient: OkHttpClient, private val gson: Gson, server: String, key: String) {
    private val _events = MutableSharedFlow<GameWsEvent>(extraBufferCapacity = 64)
    val events: Flow<GameWsEvent> = _events.asSharedFlow()

    private val _status = MutableStateFlow(GameWsStatus.CONNECTING)
    val status: Flow<GameWsStatus> = _status.asStateFlow()

    /**
     * Declared after both flows so they already exist when the listener, running on OkHttp's
     * thread, writes to them as soon as the socket opens.
     */
    private val socket = okHttpClient.newWebSocket(
        Request.Builder().url("$server/_/game/$key".replaceFirst("http", "ws")).build(),
        object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                _status.value = GameWsStatus.CONNECTED
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val frame = try {
                    gson.fromJson(text, GameWsFrame::class.java)
                } catch (_: Exception) {
                    null
                }
                // tryEmit drops the event if 64 are already waiting for a slow collector.
                frame?.let { _events.tryEmit(GameWsEvent.of(it)) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                _status.value = GameWsStatus.DISCONNECTED
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                _status.value = GameWsStatus.DISCONNECTED
            }
        },
    )

    fun close() {
        socket.close(1000, null)
        _status.value = GameWsStatus.DISCONNECTED
    }
}
