/*
 * Shows the state's search error, converted through userMessage, as small full-width text in the
 * theme's error colour inside a lazy list item.
 */
package org.telvara.wikis.ui.list

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.telvara.android.api.userMessage

@Composable
internal fun LazyItemScope.EmptyWikisSearchError(state: WikiListUiState) {
    // When searchError is null, let is skipped and orEmpty yields an empty string, so the Text is
    // still composed but has no content.
    Text(
        text = state.searchError?.let { userMessage(it) }.orEmpty(),
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}
