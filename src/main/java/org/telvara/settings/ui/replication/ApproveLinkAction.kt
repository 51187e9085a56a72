package org.telvara.settings.ui.replication

import org.telvara.settings.api.ReplicationLink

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
