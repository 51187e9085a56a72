/*
 * Checks GameWebSocketController against a game socket on the test server. Frames of each type
 * must decode to their GameWsEvent subclass with their fields, and status must move from
 * CONNECTING to CONNECTED to DISCONNECTED. Each test opens a controller for a game key and waits
 * until the server lists a socket under that key. It then broadcasts frames or closes sockets from
 * the server side.
 */
package org.telvara.android.ws

import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.stubs.broadcastGame
import org.telvara.stubs.games
import org.telvara.testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class GameWebSocketTest {
    @get:Rule val server = ServerRule()

    /**
     * The connection starts when the controller is constructed; no connect call is made anywhere
     * in these tests.
     */
    private fun open(key: String) = GameWebSocketController(server.okHttp, server.gson, server.stub.url, key)

    /**
     * Polls every 20 ms until the server holds a socket for key; a broadcast sent before that
     * point would reach no client.
     */
    private suspend fun connected(key: String) {
        while (server.stub.games[key].isNullOrEmpty()) delay(20)
    }

    @Test
    fun framesDecodeToTheirEvents() = runBlocking {
        val controller = open("g1")
        withTimeout(5_000) {
            connected("g1")
            // take(5) ends collection after the five frames below; the 100 ms delay gives the
            // async collector time to subscribe, because frames sent before that could be missed.
            val events = async { controller.events.take(5).toList() }
            delay(100)
            server.stub.broadcastGame("g1", mapOf("type" to "message", "body" to "gg", "member" to "m1", "name" to "Bob", "created" to 5))
            server.stub.broadcastGame("g1", mapOf("type" to "move", "move" to mapOf("word" to "CAT"), "finished" to false, "skip" to true))
            server.stub.broadcastGame("g1", mapOf("type" to "ended", "note" to "Bob won"))
            server.stub.broadcastGame("g1", mapOf("type" to "rematch", "note" to "again?", "rematchKey" to "g2", "userId" to "u1"))
            server.stub.broadcastGame("g1", mapOf("type" to "deleted"))
            // Destructuring assigns the events in list order, so the frames must arrive in the
            // order they were broadcast.
            val (message, move, ended, rematch, deleted) = events.await()
            assertEquals(listOf("gg", "m1", "Bob", 5L), listOf(message.body, message.member, message.name, message.created))
            move as GameWsEvent.MoveForwarded
            // made is null because the move frame has no such field, while skip comes through as
            // true.
            assertEquals(listOf("CAT", null, true), listOf(move.move?.asJsonObject?.get("word")?.asString, move.made, move.skip))
            assertEquals("Bob won", (ended as GameWsEvent.GameEnded).note)
            rematch as GameWsEvent.RematchCreated
            assertEquals(listOf("again?", "g2", "u1"), listOf(rematch.note, rematch.rematchKey, rematch.userId))
            assertEquals(GameWsEvent.GameDeleted::class, deleted::class)
        }
        controller.close()
    }

    @Test
    fun statusGoesFromConnectingToConnectedToDisconnected() = runBlocking {
        val controller = open("g1")
        // Status starts as CONNECTING before the socket opens, so first() returns at once.
        assertEquals(GameWsStatus.CONNECTING, controller.status.first())
        withTimeout(5_000) {
            controller.status.first { it == GameWsStatus.CONNECTED }
            connected("g1")
            // Every server-side socket for g1 is closed with code 1000, a normal close, and the
            // controller must then report DISCONNECTED.
            server.stub.games["g1"]!!.forEach { it.close(1000, null) }
            controller.status.first { it == GameWsStatus.DISCONNECTED }
        }
        // withTimeout would otherwise make runBlocking return the GameWsStatus from first; ending
        // with Unit gives the void return JUnit requires.
        Unit
    }
}
