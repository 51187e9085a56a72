/*
 * Renders one entry of a lazy list of link candidates: the instance holds the whole list and is
 * called with an index to draw that entry. Tapping the row passes the chosen object, the shared
 * view model, the dismiss callback and the selected-type state to a click handler.
 */
package org.telvara.projects.ui.`object`

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.telvara.projects.model.ProjectObject

// Row content for one candidate link target in the add-link sheet: title, subtitle and a divider.
class AddLinkSheetItem(
    private val items: List<Pair<ProjectObject, Pair<String, String>>>,
    private val viewModel: ObjectDetailViewModel,
    private val onDismiss: () -> Unit,
    private val selectedType: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; each entry pairs the target object with its title and
        // subtitle.
        val (target, info) = items[index]
        val (title, subtitle) = info
        // The handler is kept across recompositions and rebuilt only when the view model, target
        // or dismiss callback changes.
        val onClick = remember(viewModel, target, onDismiss) {
            AddLinkSheetClick(
                viewModel,
                target,
                onDismiss,
                selectedType
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = onClick,
                )
                .padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the text column the row's remaining width, so a long title is cut to
            // one line with an ellipsis.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The subtitle has no line limit, so it may wrap.
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // The divider sits outside the clickable row, so it is not part of the tap target.
        HorizontalDivider()
    }
}
