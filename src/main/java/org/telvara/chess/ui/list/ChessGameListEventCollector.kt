/*
 * Handles one-off list events as a flow collector: OpenGame navigates to the game detail route and
 * Toast shows a snackbar.
 */
package org.telvara.chess.ui.list

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.chess.navigation.ChessApp

class ChessGameListEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val navController: NavController,
) : FlowCollector<ChessGameListEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so the next event waits until then.
     */
    override suspend fun emit(event: ChessGameListEvent) {
        when (event) {
            is ChessGameListEvent.OpenGame -> navController.navigate(ChessApp.gameDetail(event.gameId))
            is ChessGameListEvent.Toast -> snackbarHostState.showSnackbar(event.message)
        }
    }
}
