package org.telvara.words.model

/** A game of my list: the other players' names, its status, and whose turn it is (an identity). */
data class GameListItem(
    val id: String = "",
    val fingerprint: String? = null,
    val opponents: String = "",
    val status: String = "active",
    val current_player: String = "",
)
