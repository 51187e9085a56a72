package org.telvara.people.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import org.telvara.people.model.GroupMember

private class GroupDetailItemsContent(
    private val items: List<GroupMember>,
    private val viewModel: GroupDetailViewModel,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The member is read once and captured below, so the click acts on the member this row was
        // drawn for.
        val member = items[index]
        MemberRow(member) { viewModel.openRemoveConfirm(member) }
        // A divider follows every row, including the last one.
        HorizontalDivider()
    }
}
