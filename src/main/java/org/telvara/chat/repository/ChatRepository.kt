/*
 * Wraps each ChatApi call in call(), so callers get plain models and a single error type. Reply
 * wrappers such as the chat list and friends replies are unpacked here. Request bodies are also
 * built here: CreateChatRequest, single-key maps for rename and member changes, and the message
 * text. Paging arguments pass straight through. One instance is shared as a singleton.
 */
package org.telvara.chat.repository

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.toMochiError
import org.telvara.chat.api.ChatApi
import org.telvara.chat.api.ChatViewResponse
import org.telvara.chat.api.CreateChatRequest
import org.telvara.chat.model.Chat
import org.telvara.chat.model.ChatMessage
import org.telvara.chat.model.Friend
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApi,
) {
    suspend fun chats(): List<Chat> = call { api.chats().chats }

    suspend fun chat(chatId: String, before: String? = null, limit: Int? = null): ChatViewResponse =
        call { api.chat(chatId, before, limit) }

    /**
     * The text becomes a RequestBody with no media type. The file parts are sent as given, in list
     * order.
     */
    suspend fun send(chatId: String, body: String, files: List<MultipartBody.Part>): ChatMessage =
        call { api.send(chatId, body.toRequestBody(), files) }

    suspend fun create(name: String, members: List<String>): Chat = call { api.create(CreateChatRequest(name, members)) }

    suspend fun friends(): List<Friend> = call { api.friends().friends }

    /**
     * The server receives {"name": name}; addMember and removeMember likewise send one "member"
     * key.
     */
    suspend fun rename(chatId: String, name: String): Chat = call { api.rename(chatId, mapOf("name" to name)) }

    suspend fun addMember(chatId: String, member: String): Chat = call { api.addMember(chatId, mapOf("member" to member)) }

    suspend fun removeMember(chatId: String, member: String): Chat = call { api.removeMember(chatId, mapOf("member" to member)) }

    suspend fun leave(chatId: String): Chat = call { api.leave(chatId) }

    suspend fun delete(chatId: String) = call { api.delete(chatId) }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError.
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        // Any Exception is converted; throwables that are not Exceptions pass through unchanged.
        throw e.toMochiError()
    }
}
