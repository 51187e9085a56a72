/*
 * Click callback that asks the view model to deny this pending join by its peer.
 */
package org.telvara.settings.ui.systemreplication

import org.telvara.settings.api.PendingJoin

internal class DenyJoinAction(
    private val viewModel: SystemReplicationViewModel,
    private val join: PendingJoin,
) : () -> Unit {
    override fun invoke() = viewModel.denyJoin(join.peer)
}
