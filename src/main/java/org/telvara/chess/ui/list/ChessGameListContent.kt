/*
 * Chooses what the game list body shows from the current UI state: a loading indicator, an error
 * with retry, an empty prompt, or the game card grid. The grid gets the active and completed
 * sidebar data, the server URL, and callbacks for opening a game or starting a new one.
 */
package org.telvara.chess.ui.list

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import org.telvara.android.R
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.chess.navigation.ChessApp

class ChessGameListContent(
    private val viewModel: ChessGameListViewModel,
    private val navController: NavController,
    private val uiState: State<ChessGameListUiState>,
) {
    @Composable
    operator fun invoke(pullToRefreshBox: BoxScope) {
        // Branches are checked in order, so loading and error only take over while no games are
        // held. With games already listed, a reload or a failure keeps the grid on screen.
        when {
            uiState.value.isLoading && uiState.value.games.isEmpty() -> {
                LoadingState()
            }
            uiState.value.error != null && uiState.value.games.isEmpty() -> {
                // Falls back to the generic unexpected-error string when userMessage yields null.
                val errorMessage = uiState.value.error?.let { it.userMessage() }
                    ?: stringResource(R.string.error_unexpected)
                ErrorState(errorMessage, viewModel::load)
            }
            uiState.value.games.isEmpty() -> {
                EmptyState(viewModel::openNewGameDialog)
            }
            else -> {
                // Tapping a card navigates straight to that game's detail route.
                GameCardGrid(
                    uiState.value.activeSidebar,
                    uiState.value.completedSidebar,
                    viewModel.serverUrl,
                    { gameId -> navController.navigate(ChessApp.gameDetail(gameId)) },
                    viewModel::openNewGameDialog,
                )
            }
        }
    }
}
