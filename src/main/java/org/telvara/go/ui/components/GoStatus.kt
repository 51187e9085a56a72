/*
 * Builds the one-line status text for a go game from the viewer's side. It reads the game's
 * status, whose turn it is, and the winner compared with the viewer's identity.
 */
package org.telvara.go.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.go.R
import org.telvara.go.model.Game

/** How [game] stands for [me]: whose move while it runs, else how it ended. */
@Composable
fun goStatusLabel(game: Game, me: String): String {
    // The turn's colour picks the player whose move it is; for example turn "w" with me equal to
    // white is my move.
    val myTurn = (if (game.turn == "b") game.black else game.white) == me
    return when (game.status) {
        "active" -> stringResource(if (myTurn) R.string.go_status_your_move else R.string.go_status_opponent_move)
        "resigned" -> stringResource(if (game.winner == me) R.string.go_status_resigned_opponent else R.string.go_status_resigned_self)
        "draw" -> stringResource(R.string.go_status_draw)
        else -> stringResource(if (game.winner == me) R.string.go_status_you_win else R.string.go_status_opponent_wins)
    }
}
