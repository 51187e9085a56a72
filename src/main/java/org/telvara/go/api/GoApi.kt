package org.telvara.go.api

import org.telvara.go.model.Friend
import org.telvara.go.model.Game
import org.telvara.go.model.GameMessage
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The go app's endpoints, relative to `<server>/go/`. */
interface GoApi {
    @GET("list")
    suspend fun games(): GamesResponse

    @GET("friends")
    suspend fun friends(): FriendsResponse

    @POST("create")
    suspend fun create(@Body body: CreateGameRequest): Game

    @GET("{id}")
    suspend fun game(@Path("id") id: String): GameResponse

    /** x is the column and y the row, from the top left, from 0. */
    @POST("{id}/-/place")
    suspend fun place(@Path("id") id: String, @Body body: Map<String, Int>): Game

    /** action is pass, offer-draw, accept-draw, decline-draw or resign. */
    @POST("{id}/-/{action}")
    suspend fun act(@Path("id") id: String, @Path("action") action: String): Game

    /** The new game. */
    @POST("{id}/-/rematch")
    suspend fun rematch(@Path("id") id: String): Game

    @POST("{id}/-/delete")
    suspend fun delete(@Path("id") id: String)

    /** The newest [limit] messages before the message [before], oldest first. */
    @GET("{id}/-/messages")
    suspend fun messages(@Path("id") id: String, @Query("before") before: String?, @Query("limit") limit: Int): MessagesResponse

    @POST("{id}/-/send")
    suspend fun send(@Path("id") id: String, @Body body: Map<String, String>): GameMessage
}

data class GamesResponse(val games: List<Game> = emptyList(), val identity: String = "")

data class GameResponse(val game: Game = Game(), val identity: String = "")

data class FriendsResponse(val friends: List<Friend> = emptyList())

data class CreateGameRequest(val opponent: String, val size: Int, val komi: Double)

data class MessagesResponse(val messages: List<GameMessage> = emptyList(), val hasMore: Boolean = false)
