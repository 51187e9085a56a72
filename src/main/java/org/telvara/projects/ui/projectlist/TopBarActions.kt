/*
 * Builds the project list's top app bar actions: a search toggle, a find-projects button and an
 * overflow menu. The search icon is picked from the showSearch value in uiState, while the toggle
 * click goes through the view model. Whether the overflow menu is open lives in showOverflow,
 * which both this class and OverflowMenuContent write.
 */
package org.telvara.projects.ui.projectlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import org.telvara.projects.R

internal class TopBarActions(
    private val viewModel: ProjectListViewModel,
    private val onFindProjects: () -> Unit,
    private val uiState: State<ProjectListUiState>,
    private val showOverflow: MutableState<Boolean>,
    private val onLogout: () -> Unit,
) {
    @Composable
    operator fun RowScope.invoke() {
        IconButton(onClick = { viewModel.toggleSearch() }, content = { SearchIconContent(uiState)() })
        IconButton(onClick = onFindProjects) {
            Icon(
                Icons.Default.PersonSearch,
                contentDescription = stringResource(R.string.projects_list_find),
            )
        }
        // The Box anchors the dropdown to the more-options button, and dismissing the menu from
        // outside sets showOverflow back to false.
        Box {
            IconButton(onClick = { showOverflow.value = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = "More options")
            }
            DropdownMenu(
                expanded = showOverflow.value,
                onDismissRequest = { showOverflow.value = false },
                content = { with(OverflowMenuContent(onLogout, showOverflow)) { invoke() } },
            )
        }
    }
}
