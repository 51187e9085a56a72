/*
 * Click callback that asks the view model to approve this pending join, identified by its peer.
 */
package org.telvara.settings.ui.systemreplication

import org.telvara.settings.api.PendingJoin

internal class ApproveJoinAction(
    private val viewModel: SystemReplicationViewModel,
    private val join: PendingJoin,
) : () -> Unit {
    override fun invoke() = viewModel.approveJoin(join.peer)
}
