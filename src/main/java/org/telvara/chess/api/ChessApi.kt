package org.telvara.chess.api

import org.telvara.android.ui.components.GameChatMessage
import org.telvara.chess.model.Friend
import org.telvara.chess.model.Game
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The chess app's endpoints, relative to `<server>/chess/`. */
interface ChessApi {
    @GET("list")
    suspend fun games(): GamesResponse

    @GET("friends")
    suspend fun friends(): FriendsResponse

    @POST("create")
    suspend fun create(@Body body: Map<String, String>): Game

    @GET("{id}")
    suspend fun game(@Path("id") id: String): GameResponse

    /** from and to are squares ("e2"); promotion is q, r, b or n. */
    @POST("{id}/-/move")
    suspend fun move(@Path("id") id: String, @Body body: MoveRequest): Game

    /** action is offer-draw, accept-draw, decline-draw, resign or claim-timeout. */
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
    suspend fun send(@Path("id") id: String, @Body body: Map<String, String>): GameChatMessage
}

data class GamesResponse(val games: List<Game> = emptyList(), val identity: String = "")

data class GameResponse(val game: Game = Game(), val identity: String = "")

data class FriendsResponse(val friends: List<Friend> = emptyList())

data class MoveRequest(val from: String, val to: String, val promotion: String?)

data class MessagesResponse(val messages: List<GameChatMessage> = emptyList(), val hasMore: Boolean = false)
