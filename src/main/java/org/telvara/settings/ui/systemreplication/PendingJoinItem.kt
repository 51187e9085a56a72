/*
 * Renders the pending join at a given list index as a PendingJoinRow. It wires approve and reject
 * callbacks that act on the view model for that particular join.
 */
package org.telvara.settings.ui.systemreplication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.settings.api.PendingJoin

class PendingJoinItem(
    private val items: List<PendingJoin>,
    private val viewModel: SystemReplicationViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Reads the list directly, so the index must lie within the list's bounds.
        val join = items[index]
        // Callbacks are kept stable across recompositions for the same view model and join.
        val onApprove = remember(viewModel, join) { ApproveJoinAction(viewModel, join) }
        val onReject = remember(viewModel, join) { DenyJoinAction(viewModel, join) }
        PendingJoinRow(
            join = join,
            onApprove = onApprove,
            onReject = onReject,
        )
    }
}
