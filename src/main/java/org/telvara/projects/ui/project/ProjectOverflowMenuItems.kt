/*
 * Emits the settings and design rows of a dropdown menu; each click writes false into the shared
 * showOverflow state, then hands the view model's projectId to its navigation callback.
 */
package org.telvara.projects.ui.project

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import org.telvara.projects.R
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Entries of the overflow menu; each closes the menu before navigating. */
internal class ProjectOverflowMenuItems(
    private val onSettings: (String) -> Unit,
    private val viewModel: ProjectViewModel,
    private val onDesign: (String) -> Unit,
    private val showOverflow: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(dropdownMenu: ColumnScope) {
        // Closing comes first, so the menu state is already false when onSettings runs.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.projects_settings)) },
            onClick = {
                showOverflow.value = false
                onSettings(viewModel.projectId)
            },
            leadingIcon = { Icon(Icons.Default.Settings, null) }
        )
        // Same order as the settings row, with onDesign as the callback; both leading icons have a
        // null content description, so the row text is what describes each entry.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.projects_design)) },
            onClick = {
                showOverflow.value = false
                onDesign(viewModel.projectId)
            },
            leadingIcon = { Icon(Icons.Default.Edit, null) }
        )
    }

}
