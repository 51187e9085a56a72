/*
 * Forwards the current search fields and view-model callbacks to SearchSection as one list item.
 */
package org.telvara.settings.ui.interests

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.telvara.android.api.userMessage

/** Search field (with inline results and error slot), emitted as a single LazyColumn item. */
internal class InterestsSearchItem(
    private val viewModel: InterestsViewModel,
    private val state: State<InterestsUiState>,
) {
    /**
     * The callbacks are remembered per view model, so their identity stays stable across
     * recompositions.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Reading state.value here makes this item recompose when the UI state changes. The search
        // error becomes display text only when one is present and is otherwise null.
        SearchSection(
            query = state.value.searchQuery,
            results = state.value.searchResults,
            isSearching = state.value.isSearching,
            error = state.value.searchError?.userMessage(),
            onQueryChange = remember(viewModel) { viewModel::onSearchQueryChange },
            onAdd = remember(viewModel) { viewModel::add },
        )
    }
}
