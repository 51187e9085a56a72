/*
 * Hosts the chess screens in their own navigation graph: the games list at "chess" and one game at
 * "chess/{gameId}", whose gameId argument the game's view model reads from its saved state.
 */
package org.telvara.chess.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.telvara.chess.ui.detail.ChessGameDetailScreen
import org.telvara.chess.ui.list.ChessGameListScreen

/** The chess app: the list of games ("chess"), and a game. */
object ChessApp {
    /**
     * Builds the detail route for a game: an id "abc" gives "chess/abc", which fills the
     * "chess/{gameId}" pattern below.
     */
    fun gameDetail(gameId: String): String = "chess/$gameId"

    @Composable
    operator fun invoke(onOpenNotifications: () -> Unit) {
        val nav = rememberNavController()
        NavHost(nav, startDestination = "chess") {
            composable("chess") { ChessGameListScreen(nav, onOpenNotifications) }
            composable("chess/{gameId}") { ChessGameDetailScreen(nav) }
        }
    }
}
