package org.telvara.projects.ui.projectlist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import org.telvara.projects.R

/**
 * A lambda that displays the appropriate search icon (Search icon when search is inactive, Close icon when active).
 * Used in the top app bar actions to toggle search visibility.
 */
internal class SearchIconContent(
    private val uiState: State<ProjectListUiState>,
) {
    @Composable
    operator fun invoke() {
        // Icon and description both read showSearch each time they compose, so the two switch
        // together whenever the state changes.
        Icon(
            imageVector = if (uiState.value.showSearch) {
                Icons.Default.Close
            } else {
                Icons.Default.Search
            },
            contentDescription = stringResource(
                if (uiState.value.showSearch) {
                    R.string.projects_list_close_search
                } else {
                    R.string.projects_list_search
                },
            ),
        )
    }
}
