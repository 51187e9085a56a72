/*
 * Turns a game into the label the viewer sees. It picks a string resource by status, and while the
 * game is active also by whose turn it is and by check; winner is compared with the viewer's
 * identity. Any status not listed, draw included, falls through to the draw label.
 */
package org.telvara.chess.ui.components

import android.content.Context
import org.telvara.chess.R
import org.telvara.chess.model.Game

/** How [game] stands for [me]: whose move while it runs, else how it ended. */
fun chessStatusLabel(context: Context, game: Game, me: String): String = context.getString(
    when (game.status) {
        "active" -> when {
            // colorOf gives 'b' for any identity not playing white, so a FEN whose second field is
            // "b" makes a black viewer see "your move", or its check variant.
            game.turn == game.colorOf(me) -> if (game.check) R.string.chess_status_check_your_move else R.string.chess_status_your_move
            else -> if (game.check) R.string.chess_status_check_opponent_move else R.string.chess_status_opponent_move
        }
        "checkmate" -> if (game.winner == me) R.string.chess_status_checkmate_you_win else R.string.chess_status_checkmate_opponent_wins
        "stalemate" -> R.string.chess_status_stalemate
        "resigned" -> if (game.winner == me) R.string.chess_status_resigned_opponent else R.string.chess_status_resigned_you
        "timeout" -> if (game.winner == me) R.string.chess_status_timeout_you_win else R.string.chess_status_timeout_opponent_wins
        else -> R.string.chess_status_draw
    },
)
