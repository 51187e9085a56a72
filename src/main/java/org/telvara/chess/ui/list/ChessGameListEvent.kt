package org.telvara.chess.ui.list

/**
 * UI events of the chess game list.
 */
sealed class ChessGameListEvent {
    /** Open the game with the given id. */
    data class OpenGame(val gameId: String) : ChessGameListEvent()

    /** Show a toast with the given message. */
    data class Toast(val message: String) : ChessGameListEvent()
}
