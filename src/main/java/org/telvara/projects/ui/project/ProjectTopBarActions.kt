/*
 * Emits the top bar's actions: a notification bell, a search toggle over shared showSearch state,
 * and an overflow button anchoring a DropdownMenu driven by showOverflow, whose items close it
 * through that same state.
 */
package org.telvara.projects.ui.project

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.ui.res.stringResource
import org.telvara.projects.R
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.telvara.android.ui.components.NotificationBell

/** Top bar actions: notifications, search toggle and the overflow menu. */
internal class ProjectTopBarActions(
    private val onOpenNotifications: () -> Unit,
    private val showSearch: MutableState<Boolean>,
    private val showOverflow: MutableState<Boolean>,
    private val onSettings: (String) -> Unit,
    private val viewModel: ProjectViewModel,
    private val onDesign: (String) -> Unit
) {
    @Composable
    operator fun invoke(topBar: RowScope) {
        NotificationBell(onOpenNotifications)
        // Each tap negates showSearch, which ProjectSearchIcon reads to switch its glyph.
        IconButton(
            onClick = { showSearch.value = !showSearch.value },
            content = { ProjectSearchIcon(showSearch)() }
        )
        // The Box groups button and menu so the DropdownMenu is placed relative to this button.
        Box {
            // Opening only sets true; this button never toggles the menu closed.
            IconButton(
                onClick = { showOverflow.value = true },
                content = { Icon(Icons.Default.MoreVert, stringResource(R.string.projects_more)) }
            )
            // Expanded turns false either on an outside dismiss here or when an item is picked.
            DropdownMenu(
                expanded = showOverflow.value,
                onDismissRequest = { showOverflow.value = false },
                content = {
                    ProjectOverflowMenuItems(
                        onSettings,
                        viewModel,
                        onDesign,
                        showOverflow
                    )(this)
                }
            )
        }
    }

}
