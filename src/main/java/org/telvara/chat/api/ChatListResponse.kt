/*
 * Holds the chats a chat list reply carries, empty by default.
 */
package org.telvara.chat.api

import org.telvara.chat.model.Chat

data class ChatListResponse(
    val chats: List<Chat> = emptyList(),
)
