/*
 * Navigation graph for the go app. It has a games list at "go" and a single game at "go/{gameId}",
 * and both screens receive the controller to move between them.
 */
package org.telvara.go.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.telvara.go.ui.detail.GoGameDetailScreen
import org.telvara.go.ui.list.GoGameListScreen

/** The go app: the list of games ("go"), and a game. */
object GoApp {
    /**
     * Builds a game's route; for example "abc" gives "go/abc", matching the pattern registered
     * below.
     */
    fun gameDetail(gameId: String): String = "go/$gameId"

    @Composable
    operator fun invoke(onOpenNotifications: () -> Unit) {
        val nav = rememberNavController()
        // The controller is remembered, so each call site hosting GoApp gets its own back stack
        // that starts on the list.
        NavHost(nav, startDestination = "go") {
            composable("go") { GoGameListScreen(nav, onOpenNotifications) }
            composable("go/{gameId}") { GoGameDetailScreen(nav, onOpenNotifications) }
        }
    }
}
