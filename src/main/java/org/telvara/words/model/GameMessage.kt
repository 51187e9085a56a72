package org.telvara.words.model

/** A line of a game's chat: [type] "chat", "move" (body: the word and score) or "system" ([event]). */
data class GameMessage(
    val id: String = "",
    val game: String = "",
    val member: String = "",
    val name: String = "",
    val body: String = "",
    val type: String = "chat",
    val event: String? = null,
    val created: Long = 0,
)
