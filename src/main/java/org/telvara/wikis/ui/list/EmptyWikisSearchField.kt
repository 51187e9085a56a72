/*
 * Renders a single-line, full-width text field bound to state.searchQuery, with a placeholder
 * string from resources and a leading search icon. Every edit is handed to onQueryChange.
 */
package org.telvara.wikis.ui.list

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.telvara.wikis.R

@Composable
internal fun LazyItemScope.EmptyWikisSearchField(
    state: WikiListUiState,
    onQueryChange: (String) -> Unit,
) {
    val query = state.searchQuery
    val changeQuery = onQueryChange
    val fieldModifier = Modifier.fillMaxWidth()
    val searchPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.wikis_search_placeholder))
    }
    // The null content description marks the icon as decorative, so accessibility services skip
    // it.
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }
    // The field displays only what state.searchQuery holds, so typed text appears only once the
    // caller writes the new query back into the state. If onQueryChange drops it, the field keeps
    // showing the old text.
    OutlinedTextField(
        value = query,
        onValueChange = changeQuery,
        modifier = fieldModifier,
        placeholder = searchPlaceholder,
        leadingIcon = searchIcon,
        singleLine = true,
    )
}
