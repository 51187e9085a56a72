/*
 * Renders one pair member row in a lazy list. It reads the member at the index, derives that
 * peer's sync status from the current bootstrap state, and builds a remove action that asks the
 * view model to remove this pair.
 */
package org.telvara.settings.ui.systemreplication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.telvara.settings.api.PairMember

internal class PairMemberItemContent(
    private val items: List<PairMember>,
    private val viewModel: SystemReplicationViewModel,
    private val state: State<SystemReplicationUiState>,
) {

    @Composable
    operator fun LazyItemScope.invoke(it: Int) {
        val member = items[it]
        // Reading state.value during composition makes this row recompose when the UI state
        // changes.
        val status = pairMemberSyncStatus(member.peer, state.value.bootstrap)
        val onRemove = remember(viewModel, member) {
            RemovePairAction(viewModel, member)
        }
        PairMemberRow(member = member, status = status, onRemove = onRemove)
    }
}
