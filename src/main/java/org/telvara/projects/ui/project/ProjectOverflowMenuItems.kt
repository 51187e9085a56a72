package org.telvara.projects.ui.project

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
        // showOverflow is cleared before the callback runs, so the menu is closed whatever the
        // callback does; projectId is read at click time.
        DropdownMenuItem(
            text = `ComposableSingletons$ProjectScreenKt`.`lambda-12`,
            onClick = {
                showOverflow.value = false
                onSettings(viewModel.projectId)
            },
            leadingIcon = `ComposableSingletons$ProjectScreenKt`.`lambda-13`
        )
        // Same order as the settings entry: close first, then navigate.
        DropdownMenuItem(
            text = `ComposableSingletons$ProjectScreenKt`.`lambda-14`,
            onClick = {
                showOverflow.value = false
                onDesign(viewModel.projectId)
            },
            leadingIcon = `ComposableSingletons$ProjectScreenKt`.`lambda-15`
        )
    }

}
