package org.telvara.chat.model

/**
 * A chat as the signed-in user sees it; left is 0 while they are a member and 1 once they have left.
 */
data class Chat(
    val id: String = "",
    val fingerprint: String = "",
    val name: String = "",
    val members: List<ChatMember> = emptyList(),
    val left: Int = 0,
)
