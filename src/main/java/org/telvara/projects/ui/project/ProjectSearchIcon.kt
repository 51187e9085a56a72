/*
 * Picks the search toggle's glyph from the shared showSearch state, so the icon flips between
 * search and close whenever another composable writes that state.
 */
package org.telvara.projects.ui.project

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.telvara.projects.R

/** Search toggle icon; shows a close icon while the search is open. */
internal class ProjectSearchIcon(private val showSearch: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The content description stays the same search string in both states.
        Icon(
            if (showSearch.value) Icons.Default.Close else Icons.Default.Search,
            stringResource(R.string.projects_search)
        )
    }

}
