/*
 * Shows a read-only row with the number of members in the given UI state; for example, three
 * members display "3".
 */
package org.telvara.people.ui.groups

import androidx.compose.ui.res.stringResource
import org.telvara.people.R

class GroupDetailMembersCountItem(
    private val state: GroupDetailViewModel.UiState,
) {
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.invoke() {
        FieldRow(
            label = stringResource(R.string.people_group_members_count),
            value = state.members.size.toString(),
        )
    }
}
