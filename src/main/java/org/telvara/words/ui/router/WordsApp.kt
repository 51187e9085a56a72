/*
 * Routes between the games list, which is the start screen, and a single game whose key travels in
 * the route path.
 */
package org.telvara.words.ui.router

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.telvara.words.ui.detail.WordsGameDetailScreen
import org.telvara.words.ui.list.WordsGameListScreen

/** The words app: my games, and a game. */
@Composable
fun WordsApp(onOpenNotifications: () -> Unit, onLogout: () -> Unit) {
    val nav = rememberNavController()
    NavHost(nav, startDestination = "games") {
        composable("games") {
            // The key handed over by the list, a fingerprint or an id, is placed directly into the
            // path.
            WordsGameListScreen(onGameClick = { nav.navigate("game/$it") }, onLogout = onLogout)
        }
        composable("game/{gameId}") { entry ->
            WordsGameDetailScreen(
                gameId = entry.arguments?.getString("gameId").orEmpty(),
                onBack = { nav.popBackStack("games", inclusive = false) },
                onOpenNotifications = onOpenNotifications,
            )
        }
    }
}
