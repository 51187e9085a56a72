/*
 * Checks that MochiWebSocket, after the server closes its connection, reports that it is
 * disconnected, reconnects by itself, and delivers frames pushed afterwards as events with a type
 * and JSON data.
 */
package org.telvara.android.websocket

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.testing.ServerRule
import org.telvara.testing.signIn

@RunWith(RobolectricTestRunner::class)
class MochiWebSocketTest {
    @get:Rule val server = ServerRule()

    @Test
    fun reconnectsAfterTheServerDropsIt() = runBlocking {
        server.signIn("alice")
        val socket = MochiWebSocket_Factory.newInstance(server.okHttp, server.session, server.gson)
        socket.connect()
        withTimeout(10_000) {
            while (server.stub.sockets["alice"].isNullOrEmpty()) delay(20)
            val dropped = server.stub.sockets["alice"]!!.single()
            dropped.close(1001, null)
            // Waiting for connected to go false and then true again is what shows the reconnect.
            socket.connected.first { !it }
            socket.connected.first { it }
            // connected can turn true before the server has registered the new socket, so this
            // polls until a socket other than the dropped one exists before pushing.
            while (server.stub.sockets["alice"]!!.none { it !== dropped }) delay(20)
            // UNDISPATCHED starts collecting at once, so the subscription to events is in place
            // before push; a later start could miss the frame.
            val next = async(start = CoroutineStart.UNDISPATCHED) { socket.events.first() }
            server.stub.push("alice", mapOf("type" to "ping", "data" to mapOf("n" to 1)))
            val event = next.await()
            assertEquals("ping", event.type)
            assertEquals(1, event.data["n"].asInt)
        }
        socket.disconnect()
    }
}
