/*
 * Renders one lazy-list row from its index. It marks the entry pending when the entry's id equals
 * the UI state's pendingId, and its subscribe callback calls the view model.
 */
package org.telvara.wikis.ui.find

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import org.telvara.wikis.model.DirectoryEntry

public class ItemContent(
    private val items: List<DirectoryEntry>,
    private val viewModel: FindWikisViewModel,
    private val uiState: State<FindWikisUiState>,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // Reading uiState.value during composition makes the row recompose when pendingId changes.
        val pending = uiState.value.pendingId == entry.id
        DirectoryEntryRow(entry = entry, isPending = pending, onSubscribe = { viewModel.subscribeDirectoryEntry(entry) })
    }
}
