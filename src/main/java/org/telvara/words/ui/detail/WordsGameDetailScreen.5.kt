package org.telvara.words.ui.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import org.telvara.words.R
import org.telvara.words.model.Game

@Composable
private fun buildHeaderModel(game: Game, myName: String): WordsHeaderModel {
    val context = LocalContext.current
    // Fall back to a generic string resource keyed by player number so
    // missing names can't render as empty.
    val playerName = remember(game, context) {
        { number: Int ->
            val raw = when (number) {
                1 -> game.player1_name
                2 -> game.player2_name
                3 -> game.player3_name ?: ""
                4 -> game.player4_name ?: ""
                else -> ""
            }
            // Whitespace-only names also take the fallback.
            if (raw.isBlank()) context.getString(R.string.words_detail_player_fallback, number) else raw
        }
    }

    // Match by name first, fall back to my_player_number when no name is known.
    val rawNameForPlayer = remember(game) {
        { number: Int ->
            when (number) {
                1 -> game.player1
                2 -> game.player2
                3 -> game.player3 ?: ""
                4 -> game.player4 ?: ""
                else -> ""
            }
        }
    }
    // With a known name, "me" is found by comparing the raw player field to myName, and
    // my_player_number is ignored. When no player field matches, every player counts as an
    // opponent.
    val isCurrentUser = remember(myName, rawNameForPlayer, game) {
        { number: Int ->
            if (myName.isNotEmpty()) rawNameForPlayer(number) == myName
            else number == game.my_player_number
        }
    }

    val winner = game.winner
    // Winner is a username - compare directly
    val isCurrentUserWinner = when {
        // A null winner never counts as my win, so a resigned game without a winner reads as "you
        // resigned".
        winner == null -> false
        myName.isNotEmpty() -> winner == myName
        else -> winner == rawNameForPlayer(game.my_player_number)
    }

    // Show all non-you players (get player names, exclude players that match current user)
    val playersInGame = (1..game.player_count).filter { !isCurrentUser(it) }
    val playerDisplayName = remember(playerName) { { n: Int -> playerName(n) } }
    // Example: three players, me as player 1, opponents "Ann" and "Bo", gives "Ann, Bo (3p)".
    // Two-player games get no count suffix.
    val opponentsLabel = playersInGame.map(playerDisplayName).joinToString(", ")
        .let { if (game.player_count > 2) "$it (${game.player_count}p)" else it }

    // Any status other than "active" or "finished" is shown as a resignation, judged by who is
    // recorded as winner.
    val statusLabel = when (game.status) {
        "active" ->
            if (game.current_turn == game.my_player_number) {
                context.getString(R.string.words_detail_status_your_move)
            } else {
                // Name the player who is currently taking their turn
                context.getString(R.string.words_detail_status_opponent_move, playerName(game.current_turn))
            }
        "finished" ->
            if (isCurrentUserWinner) {
                context.getString(R.string.words_detail_status_you_win)
            } else {
                // Find which player number (1..player_count) has the winner's username and display it
                (1..game.player_count).firstOrNull { rawNameForPlayer(it) == game.winner }
                    ?.let { winnerNum ->
                        // Opponent won
                        context.getString(R.string.words_detail_status_winner_wins, playerName(winnerNum))
                    }
                    ?: context.getString(R.string.words_detail_status_game_over)
            }
        else ->
            if (isCurrentUserWinner) {
                // Opponent resigned
                context.getString(R.string.words_detail_status_opponent_resigned)
            } else {
                // I resigned
                context.getString(R.string.words_detail_status_you_resigned)
            }
    }

    val headerPlayers = (1..game.player_count).map { number ->
        val score = when (number) {
            // Player numbers above 4 get score 0 and the fallback name.
            1 -> game.player1_score; 2 -> game.player2_score
            3 -> game.player3_score; 4 -> game.player4_score
            else -> 0
        }
        val mine = isCurrentUser(number)
        val displayName = if (mine) context.getString(R.string.words_detail_label_you) else playerName(number)
        val isActive = game.status == "active" && game.current_turn == number
        // Pass the player number through along with the name.
        WordsHeaderPlayer(number, displayName, score, isActive, mine)
    }

    return WordsHeaderModel(
        opponentName = opponentsLabel,
        statusLabel = statusLabel,
        players = headerPlayers,
        bagLabel = context.getString(R.string.words_detail_label_tiles_left, game.bag_count),
    )
}
