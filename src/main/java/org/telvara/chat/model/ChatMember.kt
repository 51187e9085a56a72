package org.telvara.chat.model

/**
 * A chat member's id and name; the chat top bar's avatar uses both.
 */
data class ChatMember(
    val id: String = "",
    val name: String = "",
)
