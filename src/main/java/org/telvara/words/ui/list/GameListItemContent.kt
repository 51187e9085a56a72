/*
 * Draws the game list row at a given index, passing the item, the identity read from shared UI
 * state and a click handler to GameListCard.
 */
package org.telvara.words.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.telvara.words.model.GameListItem

internal class GameListItemContent(
    private val items: List<GameListItem>,
    private val onGameClick: (String) -> Unit,
    private val uiState: State<WordsGameListUiState>,
) {
    @Composable
    operator fun invoke(_scope: LazyItemScope, index: Int) {
        val item = items[index]
        val identity = uiState.value.myIdentity
        // Rebuilt only when item or onGameClick changes; a blank fingerprint falls back to the id.
        val onClick = remember(item, onGameClick) {
            // Open by fingerprint when present, otherwise by id
            { onGameClick(item.fingerprint?.takeIf { it.isNotBlank() } ?: item.id) }
        }
        GameListCard(item, identity, onClick)
    }
}
