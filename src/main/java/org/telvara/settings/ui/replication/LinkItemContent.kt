package org.telvara.settings.ui.replication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.settings.api.ReplicationLink

/**
 * Per-row composable for the pending links list. The accept/reject lambdas
 * are remembered per view model and ReplicationLink, so a recomposition with
 * the same row reuses them.
 */
class LinkItemContent(
    private val items: List<ReplicationLink>,
    private val viewModel: ReplicationViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws from the list access.
        val link = items[index]
        // Keying on link means a different ReplicationLink at this index gets new actions instead
        // of ones bound to the old row.
        val onAccept = remember(viewModel, link) { ApproveLinkAction(viewModel, link) }
        val onReject = remember(viewModel, link) { DenyLinkAction(viewModel, link) }
        PendingRow(
            link = link,
            onAccept = onAccept,
            onReject = onReject,
        )
    }
}

/**
 * Click handler that approves only the peer of the bound link.
 */
private class ApproveLinkAction(
    private val viewModel: ReplicationViewModel,
    private val link: ReplicationLink,
) : () -> Unit {
    override fun invoke() {
        viewModel.approve(link.peer)
    }
}

/**
 * Click handler that denies only the peer of the bound link.
 */
private class DenyLinkAction(
    private val viewModel: ReplicationViewModel,
    private val link: ReplicationLink,
) : () -> Unit {
    override fun invoke() {
        viewModel.deny(link.peer)
    }
}
