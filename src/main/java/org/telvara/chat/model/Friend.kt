package org.telvara.chat.model

/**
 * A friend's id and name, as ChatRepository.friends() returns them.
 */
data class Friend(
    val id: String = "",
    val name: String = "",
)
