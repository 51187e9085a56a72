/*
 * Shows the game list body inside a pull-to-refresh box that fills the screen and applies the
 * caller's padding. The indicator follows the UI state's isRefreshing flag, and a pull calls the
 * view model's refresh.
 */
package org.telvara.chess.ui.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

/**
 * Pull-to-refresh wrapper around the list body.
 */
internal class ChessGameListScreenPadded(
    private val viewModel: ChessGameListViewModel,
    private val uiState: State<ChessGameListUiState>,
    private val navController: NavController,
) : @Composable ((PaddingValues) -> Unit) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke(padding: PaddingValues) {
        // Reading uiState.value here recomposes the box when the flag changes. The refresh lambda
        // is remembered per view model, so it stays the same object across recompositions.
        PullToRefreshBox(
            isRefreshing = uiState.value.isRefreshing,
            onRefresh = remember(viewModel) { { viewModel.refresh() } },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) { ChessGameListContent(viewModel, navController, uiState).invoke(this) }
    }
}
