/*
 * Draws one row of a lazy list in the add-link sheet. The row at the given index takes an object
 * and its two labels from items and shows the labels stacked. A click goes to an
 * AddLinkSheetItemClick built from the view model, the dismiss callback and the shared
 * selectedType state. The row ends with a divider.
 */
package org.telvara.crm.ui.`object`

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
import org.telvara.crm.model.CrmObject

// One selectable object row in the add-link sheet, followed by a divider.
internal class LinksTabAddLinkSheetItem(
    private val items: List<Pair<CrmObject, Pair<String, String>>>,
    private val viewModel: ObjectDetailViewModel,
    private val onDismiss: () -> Unit,
    private val selectedType: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie inside items, or the lookup throws; labels.first is the title and
        // labels.second the subtitle.
        val (obj, labels) = items[index]
        // The handler is rebuilt only when viewModel, obj or onDismiss changes, so recomposition
        // otherwise reuses the same instance.
        val onClick = remember(viewModel, obj, onDismiss) {
            AddLinkSheetItemClick(viewModel, obj, onDismiss, selectedType)
        }
        Row(
            modifier = Modifier.fillMaxWidth().clickable(
                onClick = onClick,
            ).padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the column the row's remaining width.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                // The title keeps to one line and is cut with an ellipsis, while the subtitle
                // below has no line limit.
                Text(labels.first, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(labels.second, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        HorizontalDivider()
    }
}
