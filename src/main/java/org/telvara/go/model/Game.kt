package org.telvara.go.model

import org.telvara.android.ui.components.GameChatMessage

/**
 * A game as the server keeps it: players by identity, [fen] the board (see engine.parseStones) and
 * [previousFen] the one before the last move, [turn] "b" or "w", [passes] in a row so far, [key]
 * its socket's. status is active, finished (two passes), resigned or draw; [winner] an identity.
 */
data class Game(
    val id: String = "",
    val key: String = "",
    val black: String = "",
    val white: String = "",
    val blackName: String = "",
    val whiteName: String = "",
    val boardSize: Int = 19,
    val komi: Double = 6.5,
    val fen: String = "",
    val previousFen: String? = null,
    val turn: String = "b",
    val passes: Int = 0,
    val status: String = "active",
    val winner: String? = null,
    val drawOffer: String? = null,
    val capturesBlack: Int = 0,
    val capturesWhite: Int = 0,
) {
    fun opponentOf(identity: String): String = if (black == identity) white else black

    fun opponentNameOf(identity: String): String = if (black == identity) whiteName else blackName
}

data class Friend(
    val id: String = "",
    val name: String = "",
)

/** A line of a game's chat, as the shared game chat draws it. */
typealias GameMessage = GameChatMessage
