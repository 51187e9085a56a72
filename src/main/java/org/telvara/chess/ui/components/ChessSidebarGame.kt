package org.telvara.chess.ui.components

/** A game as the list shows it: the opponent, and for a finished game how it ended. */
data class ChessSidebarGame(
    val id: String,
    val opponent: String,
    val opponentName: String,
    val statusLabel: String?,
)
