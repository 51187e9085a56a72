package org.telvara.stubs

import mockwebserver3.MockResponse
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

private val gameSockets = WeakHashMap<StubServer, ConcurrentHashMap<String, MutableList<WebSocket>>>()

/** The open sockets of each game, by game key. */
val StubServer.games: ConcurrentHashMap<String, MutableList<WebSocket>>
    get() = synchronized(gameSockets) { gameSockets.getOrPut(this) { ConcurrentHashMap() } }

/** A game's socket at `_/game/<key>`; the games' own routes (or a test) send its frames through [broadcastGame]. */
fun StubServer.installGames() {
    route("GET", "/_/game/([^/]+)") { call ->
        val key = call.groups[0]
        MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
                games.getOrPut(key) { CopyOnWriteArrayList() } += webSocket
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                games[key]?.remove(webSocket)
                webSocket.close(code, null)
            }
        }).build()
    }
}

/** Sends a frame to every socket open on the game [key]. */
fun StubServer.broadcastGame(key: String, frame: Any) {
    games[key]?.forEach { it.send(StubServer.GSON.toJson(frame)) }
}
