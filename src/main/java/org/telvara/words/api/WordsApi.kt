package org.telvara.words.api

import org.telvara.words.model.Game
import org.telvara.words.model.GameListItem
import org.telvara.words.model.GameMessage
import org.telvara.words.model.NewGameFriend
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** My games and my identity. */
data class GameListResponse(val games: List<GameListItem> = emptyList(), val identity: String = "")

data class FriendsResponse(val friends: List<NewGameFriend> = emptyList())

/** [players] are friends' identities (one to three); [language] "us" or "uk". */
data class CreateGameRequest(val players: List<String>, val language: String)

/** A game with my rack (one character a tile, '_' a blank), its chat and my identity. */
data class GameViewResponse(
    val game: Game = Game(),
    val rack: String = "",
    val messages: List<GameMessage> = emptyList(),
    val identity: String = "",
)

data class CheckWordResponse(val valid: Boolean = false)

/** A tile to lay: [letter] the letter it shows, [blank] when a blank tile plays it. */
data class PlacementRequest(val row: Int, val col: Int, val letter: String, val blank: Boolean)

data class MoveRequest(val placements: List<PlacementRequest>)

/** The tiles to swap, as rack characters. */
data class ExchangeRequest(val tiles: String)

data class RematchResponse(val id: String = "")

/** The words game's endpoints, relative to `<server>/words/`; a game is named by its id or fingerprint. */
interface WordsApi {
    @GET("list")
    suspend fun games(): GameListResponse

    @GET("friends")
    suspend fun friends(): FriendsResponse

    @POST("create")
    suspend fun create(@Body request: CreateGameRequest): Game

    @GET("{gameId}")
    suspend fun game(@Path("gameId") gameId: String): GameViewResponse

    @GET("check")
    suspend fun check(@Query("word") word: String, @Query("language") language: String): CheckWordResponse

    @POST("{gameId}/-/move")
    suspend fun move(@Path("gameId") gameId: String, @Body request: MoveRequest): GameViewResponse

    @POST("{gameId}/-/exchange")
    suspend fun exchange(@Path("gameId") gameId: String, @Body request: ExchangeRequest): GameViewResponse

    @POST("{gameId}/-/pass")
    suspend fun pass(@Path("gameId") gameId: String): GameViewResponse

    @POST("{gameId}/-/resign")
    suspend fun resign(@Path("gameId") gameId: String): GameViewResponse

    @POST("{gameId}/-/rematch")
    suspend fun rematch(@Path("gameId") gameId: String): RematchResponse

    @POST("{gameId}/-/delete")
    suspend fun delete(@Path("gameId") gameId: String)

    @POST("{gameId}/-/send")
    suspend fun send(@Path("gameId") gameId: String, @Body body: Map<String, String>): GameMessage
}
