package org.telvara.chat.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.telvara.chat.model.Chat
import org.telvara.chat.model.ChatMessage
import org.telvara.chat.model.Friend
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The chat app's endpoints, relative to `<server>/chat/`; a chat is named by its id or fingerprint. */
interface ChatApi {
    @GET("list")
    suspend fun chats(): ChatListResponse

    /** The chat with its newest [limit] messages before [before] (a message id), oldest first. */
    @GET("{chatId}")
    suspend fun chat(
        @Path("chatId") chatId: String,
        @Query("before") before: String? = null,
        @Query("limit") limit: Int? = null,
    ): ChatViewResponse

    @Multipart
    @POST("{chatId}/-/send")
    suspend fun send(
        @Path("chatId") chatId: String,
        @Part("body") body: RequestBody,
        @Part files: List<MultipartBody.Part>,
    ): ChatMessage

    @POST("create")
    suspend fun create(@Body request: CreateChatRequest): Chat

    @GET("friends")
    suspend fun friends(): FriendsResponse

    @POST("{chatId}/-/rename")
    suspend fun rename(@Path("chatId") chatId: String, @Body body: Map<String, String>): Chat

    @POST("{chatId}/-/add")
    suspend fun addMember(@Path("chatId") chatId: String, @Body body: Map<String, String>): Chat

    @POST("{chatId}/-/remove")
    suspend fun removeMember(@Path("chatId") chatId: String, @Body body: Map<String, String>): Chat

    @POST("{chatId}/-/leave")
    suspend fun leave(@Path("chatId") chatId: String): Chat

    /** Removes a chat that the user has left from their list. */
    @POST("{chatId}/-/delete")
    suspend fun delete(@Path("chatId") chatId: String)
}
