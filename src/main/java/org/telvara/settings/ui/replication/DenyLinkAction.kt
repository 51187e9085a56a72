package org.telvara.settings.ui.replication

import org.telvara.settings.api.ReplicationLink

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
