/*
 * Reads the page-history UI state and the view model's wiki id and slug, builds remembered
 * callbacks for loading more, viewing and reverting a revision, and hands everything to
 * PageHistoryBody. The view and revert callbacks navigate to routes built from the wiki id, slug
 * and chosen version number.
 */
package org.telvara.wikis.ui.history

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import org.telvara.wikis.model.Revision
import org.telvara.wikis.navigation.WikisApp

internal class PageHistoryContent(
    private val viewModel: PageHistoryViewModel,
    private val navController: NavController,
    private val stateDelegate: State<PageHistoryUiState>,
) {
    @Composable
    operator fun invoke() {
        val slug = viewModel.slug
        val wikiId = viewModel.wikiId
        // Reading stateDelegate.value during composition makes this function recompose whenever
        // the UI state changes.
        val revisions: List<Revision> = stateDelegate.value.revisions
        val currentVersion = stateDelegate.value.currentVersion
        val hasMore = stateDelegate.value.hasMore
        val loadingMore = stateDelegate.value.isLoadingMore
        val onLoadMore: () -> Unit = remember(viewModel) { { viewModel.loadMore() } }
        // The lambda reads viewModel.wikiId and viewModel.slug at click time, not the values
        // captured above.
        val onView: (Int) -> Unit = remember(navController, viewModel) {
            { version ->
                navController.navigate(WikisApp.pageRevision(viewModel.wikiId, viewModel.slug, version))
            }
        }
        val onRevert: (Int) -> Unit = remember(navController, viewModel) {
            { version ->
                navController.navigate(WikisApp.pageRevert(viewModel.wikiId, viewModel.slug, version))
            }
        }
        PageHistoryBody(
            slug,
            wikiId,
            revisions,
            currentVersion,
            hasMore,
            loadingMore,
            onLoadMore,
            onView,
            onRevert,
        )
    }
}
