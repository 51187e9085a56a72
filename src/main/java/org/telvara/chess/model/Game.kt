package org.telvara.chess.model

/**
 * A game as the server keeps it: players by identity, the position as FEN (its second field says
 * whose move it is), [drawOffer] the identity of a player whose offer stands, [key] its socket's.
 * status is active, checkmate, stalemate, draw, resigned or timeout; [winner] is an identity.
 */
data class Game(
    val id: String = "",
    val key: String = "",
    val white: String = "",
    val black: String = "",
    val whiteName: String = "",
    val blackName: String = "",
    val fen: String = "",
    val status: String = "active",
    val winner: String? = null,
    val drawOffer: String? = null,
    val check: Boolean = false,
    val updated: Long = 0,
) {
    val isActive: Boolean get() = status == "active"

    /** 'w' or 'b', from the FEN. */
    val turn: Char get() = fen.split(" ").getOrNull(1)?.firstOrNull() ?: 'w'

    fun colorOf(identity: String): Char = if (white == identity) 'w' else 'b'

    fun opponentOf(identity: String): String = if (white == identity) black else white

    fun opponentNameOf(identity: String): String = if (white == identity) blackName else whiteName
}

data class Friend(
    val id: String = "",
    val name: String = "",
)
