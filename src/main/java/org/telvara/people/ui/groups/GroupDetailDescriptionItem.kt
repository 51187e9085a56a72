/*
 * Renders a group's description as an editable row in a lazy list item. Tapping edit is passed to
 * the view model's openEditDescription.
 */
package org.telvara.people.ui.groups

import androidx.compose.ui.res.stringResource
import org.telvara.people.R
import org.telvara.people.model.Group

class GroupDetailDescriptionItem(
    private val group: Group,
    private val viewModel: GroupDetailViewModel,
) {
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.invoke() {
        // A blank or whitespace-only description shows the optional-description hint instead and
        // is flagged as a placeholder.
        val desc = if (group.description.isBlank()) {
            stringResource(R.string.people_group_description_optional)
        } else group.description
        EditableRow(
            label = stringResource(R.string.people_group_description),
            value = desc,
            isPlaceholder = group.description.isBlank(),
            onEdit = viewModel::openEditDescription,
        )
    }
}
