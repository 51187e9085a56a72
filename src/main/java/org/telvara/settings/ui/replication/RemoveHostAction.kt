package org.telvara.settings.ui.replication

import org.telvara.settings.api.ReplicationHost

/**
 * Click handler that removes the bound host, named by its peer.
 */
private class RemoveHostAction(
    private val viewModel: ReplicationViewModel,
    private val host: ReplicationHost,
) : () -> Unit {
    override fun invoke() {
        viewModel.remove(host.peer)
    }
}
