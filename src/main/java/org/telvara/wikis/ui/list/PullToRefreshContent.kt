/*
 * Renders the wiki list screen body in a pull-to-refresh container, picks one of four views from
 * WikiListUiState and routes user actions to WikiListViewModel; tapping a card opens the wiki home
 * by fingerprint, or by id when fingerprint is null.
 */
package org.telvara.wikis.ui.list

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.PaddingValues
import androidx.navigation.NavController
import org.telvara.android.R
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.wikis.navigation.WikisApp

@Composable
internal fun PullToRefreshContent(
    padding: PaddingValues,
    viewModel: WikiListViewModel,
    uiState: State<WikiListUiState>,
    navController: NavController,
) {
    // The indicator follows isRefreshing, and a pull calls refresh rather than loadInfo.
    PullToRefreshBox(
        isRefreshing = uiState.value.isRefreshing,
        onRefresh = viewModel::refresh,
        modifier = Modifier.fillMaxSize().padding(padding),
    ) {
        // The first matching branch wins, so the loading and error screens appear only while the
        // list is empty, and wikis already shown stay visible during a reload or after a failed
        // refresh.
        when {
            uiState.value.isLoading && uiState.value.wikis.isEmpty() -> LoadingState()
            // Falls back to the generic error string when no user message is produced.
            uiState.value.error != null && uiState.value.wikis.isEmpty() ->
                ErrorState(
                    message = uiState.value.error?.userMessage() ?: stringResource(R.string.error_unexpected),
                    onRetry = viewModel::loadInfo,
                )
            // An empty list with no loading or error offers search, recommendations and creation.
            uiState.value.wikis.isEmpty() ->
                EmptyWikis(
                    state = uiState.value,
                    subscribedIds = viewModel.subscribedWikiIds(),
                    onSearch = viewModel::setSearchQuery,
                    onSubscribeFromSearch = viewModel::subscribeFromSearch,
                    onSubscribeFromRecommendation = viewModel::subscribeFromRecommendation,
                    onCreate = viewModel::openCreateDialog,
                )
            else -> WikiCardGrid(
                wikis = uiState.value.wikis,
                unsubscribingId = uiState.value.unsubscribingId,
                onClick = { wiki -> navController.navigate(WikisApp.wikiHome(wiki.fingerprint ?: wiki.id)) },
                onManage = viewModel::requestUnsubscribe,
            )
        }
    }
}
