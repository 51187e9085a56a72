/*
 * A no-argument callback that, when invoked, asks the view model to confirm removing this member.
 */
package org.telvara.people.ui.groups

import org.telvara.people.model.GroupMember

class RemoveMemberAction(
    private val viewModel: GroupDetailViewModel,
    private val member: GroupMember,
) : () -> Unit {
    override fun invoke() { viewModel.openRemoveConfirm(member) }
}
