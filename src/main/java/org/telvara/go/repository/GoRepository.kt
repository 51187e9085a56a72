/*
 * Wraps GoApi for the go screens as one shared instance. Every method passes through call, so
 * callers see either the result or a MochiError. Some methods unwrap the server's envelope
 * (friends) or build the request body from plain arguments (create, place, send).
 */
package org.telvara.go.repository

import kotlinx.coroutines.CancellationException
import org.telvara.android.api.toMochiError
import org.telvara.go.api.CreateGameRequest
import org.telvara.go.api.GameResponse
import org.telvara.go.api.GamesResponse
import org.telvara.go.api.GoApi
import org.telvara.go.api.MessagesResponse
import org.telvara.go.model.Friend
import org.telvara.go.model.Game
import org.telvara.go.model.GameMessage
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GoRepository @Inject constructor(
    private val api: GoApi,
) {
    suspend fun games(): GamesResponse = call { api.games() }

    suspend fun friends(): List<Friend> = call { api.friends().friends }

    suspend fun create(opponent: String, size: Int, komi: Double): Game = call { api.create(CreateGameRequest(opponent, size, komi)) }

    suspend fun game(id: String): GameResponse = call { api.game(id) }

    /**
     * The move is sent as a JSON object with integer x and y.
     */
    suspend fun place(id: String, x: Int, y: Int): Game = call { api.place(id, mapOf("x" to x, "y" to y)) }

    suspend fun act(id: String, action: String): Game = call { api.act(id, action) }

    suspend fun rematch(id: String): Game = call { api.rematch(id) }

    suspend fun delete(id: String) = call { api.delete(id) }

    /**
     * With before left null, the newest messages are requested, 50 by default.
     */
    suspend fun messages(id: String, before: String? = null, limit: Int = 50): MessagesResponse = call { api.messages(id, before, limit) }

    suspend fun send(id: String, body: String): GameMessage = call { api.send(id, mapOf("body" to body)) }

    /**
     * Runs one API call and converts any failure into a MochiError.
     */
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        // Cancellation is rethrown as is, so a cancelled coroutine stays cancelled instead of
        // turning into an error.
        throw if (e is CancellationException) e else e.toMochiError()
    }
}
