/*
 * Looks up the directory entry at index and draws it as a SubscribableRow without a blurb. The row
 * is marked busy when the entry's id equals state.subscribingId.
 */
package org.telvara.wikis.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.wikis.model.DirectoryEntry

@Composable
internal fun LazyItemScope.EntryItemContent(
    items: List<DirectoryEntry>,
    state: WikiListUiState,
    onSubscribeEntry: (DirectoryEntry) -> Unit,
    index: Int,
) {
    // index must lie within items, otherwise get throws.
    val entry = items.get(index)
    val name = entry.name
    val isSubscribing = state.subscribingId == entry.id
    // Keying remember on the callback and the entry keeps the same lambda across recompositions
    // until either one changes.
    val onSubscribe = remember(onSubscribeEntry, entry) { { onSubscribeEntry(entry) } }

    SubscribableRow(
        name = name,
        blurb = null,
        isSubscribing = isSubscribing,
        onSubscribe = onSubscribe,
    )
}
