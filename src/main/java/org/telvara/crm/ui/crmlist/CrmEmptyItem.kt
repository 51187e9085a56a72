/*
 * Renders one centered message as a lazy-list item. The wording depends on the search query held
 * in the shared list UI state, so it tells an empty list apart from a search with no results.
 */
package org.telvara.crm.ui.crmlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.crm.R

// Placeholder shown when the list is empty or no CRM matches the search query.
@Composable
internal fun LazyItemScope.CrmEmptyItem(uiState: androidx.compose.runtime.State<CrmListUiState>) {
    // Full width plus top padding centers the message horizontally and places it below the top of
    // the list.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 64.dp),
        contentAlignment = androidx.compose.ui.Alignment.Companion.Center
    ) {
        // A non-blank query selects the no-matching text. An empty or whitespace-only query counts
        // as no search and shows the empty-list text.
        val message = if (uiState.value.searchQuery.isNotBlank())
            stringResource(R.string.crm_list_no_matching)
        else
            stringResource(R.string.crm_list_empty)
        androidx.compose.material3.Text(
            text = message,
            style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
            color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
