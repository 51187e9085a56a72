/*
 * Collects one-shot screen events and turns each into a UI effect: a snackbar message, navigation
 * to another game's detail, or a pop of the back stack.
 */
package org.telvara.chess.ui.detail

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.chess.navigation.ChessApp

// Lambda converted to a FlowCollector
internal class NavigationEventCollector(
  private val snackbarHostState: SnackbarHostState,
  private val navController: NavController
) : FlowCollector<ChessGameEvent> {
  /**
   * emit suspends for as long as a Toast's snackbar is showing, because showSnackbar returns only
   * once it is dismissed, so later events wait behind it.
   */
  override suspend fun emit(value: ChessGameEvent) {
    when (value) {
      is ChessGameEvent.Toast -> snackbarHostState.showSnackbar(value.message)
      is ChessGameEvent.OpenGame -> navController.navigate(ChessApp.gameDetail(value.gameId)) {
        // Pops everything above the "chess" destination, keeping it, before the new detail is
        // pushed, so opening games one after another does not stack detail screens.
        popUpTo("chess")
        // Avoids adding a second copy when that same destination is already on top.
        launchSingleTop = true
      }
      is ChessGameEvent.NavigateUp -> navController.popBackStack()
    }
  }
}
