/*
 * Draws the pagination bar from the offset, limit and count in the UI state, and sends limit,
 * previous and next actions to the view model.
 */
package org.telvara.settings.ui.systemusers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class SystemUsersPaginationItem(
    private val viewModel: SystemUsersViewModel,
    private val uiState: State<SystemUsersUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Read once, so all three values come from one snapshot.
        val state = uiState.value
        PaginationBar(
            offset = state.offset,
            limit = state.limit,
            count = state.count,
            onLimitChange = remember(viewModel) { viewModel::setLimit },
            onPrevious = remember(viewModel) { viewModel::previousPage },
            onNext = remember(viewModel) { viewModel::nextPage },
        )
    }
}
