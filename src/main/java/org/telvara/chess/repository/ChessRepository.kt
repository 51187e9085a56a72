/*
 * Wraps each chess API call in one suspend method, so callers get either a result or the app's
 * error type. Every method goes through call, which rethrows coroutine cancellation unchanged and
 * turns any other exception into a MochiError via toMochiError. Callers therefore catch one error
 * type, and cancellation still stops them.
 */
package org.telvara.chess.repository

import kotlinx.coroutines.CancellationException
import org.telvara.android.api.toMochiError
import org.telvara.android.ui.components.GameChatMessage
import org.telvara.chess.api.ChessApi
import org.telvara.chess.api.GameResponse
import org.telvara.chess.api.GamesResponse
import org.telvara.chess.api.MessagesResponse
import org.telvara.chess.api.MoveRequest
import org.telvara.chess.model.Friend
import org.telvara.chess.model.Game
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChessRepository @Inject constructor(
    private val api: ChessApi,
) {
    suspend fun games(): GamesResponse = call { api.games() }

    suspend fun friends(): List<Friend> = call { api.friends().friends }

    suspend fun create(opponent: String): Game = call { api.create(mapOf("opponent" to opponent)) }

    suspend fun game(id: String): GameResponse = call { api.game(id) }

    suspend fun move(id: String, from: String, to: String, promotion: String?): Game = call { api.move(id, MoveRequest(from, to, promotion)) }

    suspend fun act(id: String, action: String): Game = call { api.act(id, action) }

    suspend fun rematch(id: String): Game = call { api.rematch(id) }

    suspend fun delete(id: String) = call { api.delete(id) }

    /**
     * Pages back from the message id given as before; a null before asks for the newest page, 50
     * messages by default.
     */
    suspend fun messages(id: String, before: String? = null, limit: Int = 50): MessagesResponse = call { api.messages(id, before, limit) }

    suspend fun send(id: String, body: String): GameChatMessage = call { api.send(id, mapOf("body" to body)) }

    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        // Cancellation must pass through as it is so the caller's coroutine still stops;
        // converting it would turn a cancel into a reported error.
        throw if (e is CancellationException) e else e.toMochiError()
    }
}
