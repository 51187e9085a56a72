/*
 * Renders the group's name as an editable row in a lazy list item. The name is shown as is, with
 * no fallback text for a blank value.
 */
package org.telvara.people.ui.groups

import androidx.compose.ui.res.stringResource
import org.telvara.people.R
import org.telvara.people.model.Group

class GroupDetailNameItem(
    private val group: Group,
    private val viewModel: GroupDetailViewModel,
) {
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.invoke() {
        EditableRow(
            label = stringResource(R.string.people_group_name),
            value = group.name,
            onEdit = viewModel::openEditName,
        )
    }
}
