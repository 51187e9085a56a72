/*
 * Click callback that asks the view model to remove the pair with this member's peer.
 */
package org.telvara.settings.ui.systemreplication

import org.telvara.settings.api.PairMember

internal class RemovePairAction(
    private val viewModel: SystemReplicationViewModel,
    private val member: PairMember,
) : () -> Unit {
    override fun invoke() = viewModel.removePair(member.peer)
}
