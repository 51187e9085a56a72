package org.telvara.chat.api

import org.telvara.chat.model.Chat
import org.telvara.chat.model.ChatMessage

/**
 * identity is the signed-in user's; hasMore says whether older messages remain before the first.
 */
data class ChatViewResponse(
    val chat: Chat = Chat(),
    val messages: List<ChatMessage> = emptyList(),
    val hasMore: Boolean = false,
    val identity: String = "",
)
