package org.telvara.chat.ui.chatlist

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
import org.telvara.chat.R

/**
 * Placeholder row for an empty list. Any non-blank query selects the no-match text. An empty or
 * whitespace-only query counts as no search and shows the plain empty text.
 */
@Composable
internal fun LazyItemScope.EmptyChatListItem(uiState: State<ChatListUiState>) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 64.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (uiState.value.searchQuery.isNotBlank()) {
                stringResource(R.string.chat_list_no_matching)
            } else {
                stringResource(R.string.chat_list_empty)
            },
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
