/*
 * Renders the placeholder row for a project list with nothing to show, as a LazyItemScope
 * extension so a lazy list item can emit it. It reads the shared UI state while composing to
 * choose between a no-match message and the general empty message.
 */
package org.telvara.projects.ui.projectlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.projects.R

internal class EmptyProjectsItem(
    private val uiState: State<ProjectListUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 64.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A query of only spaces counts as no search, so a query of "  " shows the general
            // empty text.
            Text(
                text = if (uiState.value.searchQuery.isNotBlank()) {
                    stringResource(R.string.projects_list_no_matching)
                } else {
                    stringResource(R.string.projects_list_empty)
                },
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
