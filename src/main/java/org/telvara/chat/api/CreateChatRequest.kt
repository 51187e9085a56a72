package org.telvara.chat.api

/**
 * A blank name with one member starts a direct chat; members are friends' identities.
 */
data class CreateChatRequest(
    val name: String,
    val members: List<String>,
)
