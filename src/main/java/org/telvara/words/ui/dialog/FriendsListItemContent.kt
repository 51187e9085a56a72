/*
 * Draws one selectable row of the friends list: a checkbox, then the friend's name on one line.
 * Selection state belongs to the caller, which passes it in as selectedIds. This class only reads
 * that set and reports taps through onToggle, so the row changes only when the caller recomposes
 * it with a new set.
 */
package org.telvara.words.ui.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.telvara.words.model.NewGameFriend

/**
 * This is the content of the lambda passed as `itemContent` when calling
 * [androidx.compose.foundation.lazy.LazyListScope.items] for [items].
 *
 * @param items the items received from the [LazyListScope.items] method.
 */
class FriendsListItemContent(
    private val items: List<NewGameFriend>,
    private val selectedIds: Set<String>,
    private val onToggle: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list's item callback and must lie within items.
        val friend = items[index]
        val isSelected = friend.id in selectedIds
        // An unselected friend can't be picked once three friends are selected.
        val atLimit = !isSelected && selectedIds.size >= 3
        // The whole row is clickable, so tapping the name toggles the same id as the checkbox.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !atLimit) { onToggle(friend.id) }
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The new checked value is ignored; toggling is left to the caller through onToggle.
            Checkbox(
                checked = isSelected,
                onCheckedChange = { if (!atLimit) onToggle(friend.id) },
                enabled = !atLimit,
            )
            Spacer(Modifier.size(4.dp))
            // A weight of 1f gives the name the width left after the checkbox, so a long name is
            // cut with an ellipsis.
            Text(
                text = friend.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
