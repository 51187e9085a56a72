/*
 * Puts each words API endpoint behind a suspend function that runs through call. Failures
 * therefore reach callers as MochiError, while a coroutine cancellation passes through unchanged.
 * Besides unwrapping single fields (the friends list, a word's validity, a rematch's id), it turns
 * engine placements into request bodies and joins the tiles to exchange into one string. It keeps
 * no state beyond the api it wraps.
 */
package org.telvara.words.repository

import kotlinx.coroutines.CancellationException
import org.telvara.android.api.toMochiError
import org.telvara.words.api.CreateGameRequest
import org.telvara.words.api.ExchangeRequest
import org.telvara.words.api.GameListResponse
import org.telvara.words.api.GameViewResponse
import org.telvara.words.api.MoveRequest
import org.telvara.words.api.PlacementRequest
import org.telvara.words.api.WordsApi
import org.telvara.words.engine.Placement
import org.telvara.words.model.Game
import org.telvara.words.model.GameMessage
import org.telvara.words.model.NewGameFriend
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WordsRepository @Inject constructor(
    private val api: WordsApi,
) {
    suspend fun games(): GameListResponse = call { api.games() }

    suspend fun friends(): List<NewGameFriend> = call { api.friends().friends }

    suspend fun create(players: List<String>, language: String): Game = call { api.create(CreateGameRequest(players, language)) }

    suspend fun game(gameId: String): GameViewResponse = call { api.game(gameId) }

    suspend fun validateWord(word: String, language: String): Boolean = call { api.check(word, language).valid }

    suspend fun move(gameId: String, placements: List<Placement>): GameViewResponse = call {
        // Each letter is sent as a one-character string, and the blank flag is true only for a
        // tile taken from the '_' rack tile: Placement(7, 7, 'q', '_') becomes PlacementRequest(7,
        // 7, "q", true).
        api.move(gameId, MoveRequest(placements.map { PlacementRequest(it.row, it.col, it.letter.toString(), it.rackTile == '_') }))
    }

    suspend fun exchange(gameId: String, tiles: List<Char>): GameViewResponse =
        call { api.exchange(gameId, ExchangeRequest(tiles.joinToString(""))) }

    suspend fun pass(gameId: String): GameViewResponse = call { api.pass(gameId) }

    suspend fun resign(gameId: String): GameViewResponse = call { api.resign(gameId) }

    /**
     * Only the new game's id is returned to the caller.
     */
    suspend fun rematch(gameId: String): String = call { api.rematch(gameId).id }

    suspend fun delete(gameId: String) = call { api.delete(gameId) }

    /**
     * The message goes out as a JSON object with a single "body" key.
     */
    suspend fun send(gameId: String, body: String): GameMessage = call { api.send(gameId, mapOf("body" to body)) }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError; a cancellation passes on.
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        // CancellationException is itself an Exception, so without this check a cancelled call
        // would be turned into a MochiError and cancellation would stop propagating.
        throw if (e is CancellationException) e else e.toMochiError()
    }
}
