/*
 * Renders one row of the hosts list by index, handing HostRow a remembered callback that asks the
 * view model to remove that host's peer.
 */
package org.telvara.settings.ui.replication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.settings.api.ReplicationHost

/**
 * Per-row composable for the hosts list. The select lambda is remembered
 * per view model and ReplicationHost.
 */
public class HostItemContent(
    private val items: List<ReplicationHost>,
    private val viewModel: ReplicationViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException for an index outside items, so the list's item count
        // must equal items.size.
        val host = items[index]
        val onSelect = remember(viewModel, host) { RemoveHostAction(viewModel, host) }
        HostRow(
            host = host,
            onSelect = onSelect,
        )
    }
}

private class RemoveHostAction(
    private val viewModel: ReplicationViewModel,
    private val host: ReplicationHost,
) : () -> Unit {
    override fun invoke() {
        // Only the host's peer is passed on to the view model.
        viewModel.remove(host.peer)
    }
}
