package org.telvara.crm.ui.board

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.dnd.DragEdge
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.android.ui.components.dnd.draggableItem
import org.telvara.android.ui.components.dnd.dropTarget
import org.telvara.crm.R
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmObject
import java.text.DateFormat

/**
 * A board card: title, the card fields' [data], "done of total" child tasks, and a failed flag for
 * an object the server refused. A long press drags it; dropping a card on its upper or lower half
 * reports the start or end edge to [onReorder].
 */
@Composable
fun ObjectCard(
    obj: CrmObject,
    details: CrmDetails?,
    @Suppress("UNUSED_PARAMETER") dateFormat: DateFormat,
    columnFieldId: String,
    borderFieldId: String?,
    taskCount: Int,
    completedTaskCount: Int,
    dragState: DragState,
    isColumnDroppable: Boolean,
    data: List<Pair<String, String>>,
    isFailed: Boolean,
    onClick: () -> Unit,
    onReorder: (draggedId: String, targetId: String, edge: DragEdge) -> Unit,
) {
    val prefix = details?.crm?.prefix.orEmpty()
    val titleField = details?.classes?.firstOrNull { it.id == obj.objectClass }?.title.orEmpty()
    val title = obj.stringValue(titleField).ifBlank { obj.readable }.ifBlank { "$prefix-${obj.number}" }
    val colour = borderFieldId?.let { field ->
        details?.options?.values?.flatMap { it[field].orEmpty() }?.firstOrNull { it.id == obj.stringValue(field) }?.colour
    }?.takeIf { it.isNotBlank() }
    val dragModifier = if (isColumnDroppable) {
        Modifier
            .draggableItem(dragState, obj.id)
            .dropTarget(dragState = dragState, itemId = obj.id) { dragged, edge ->
                onReorder(dragged, obj.id, if (edge == DragEdge.Bottom) DragEdge.End else DragEdge.Start)
            }
    } else Modifier
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(dragModifier)
            .alpha(if (dragState.isDragging(obj.id)) 0.6f else 1f)
            .border(1.dp, colour?.let { parseColor(it) } ?: MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.small)
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.small,
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            data.filter { (name, _) -> details?.fields?.values?.flatten()?.none { it.id == columnFieldId && it.name == name } ?: true }
                .forEach { (name, value) ->
                    Text("$name: $value", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            Row {
                if (taskCount > 0) {
                    Text(stringResource(R.string.crm_board_tasks, completedTaskCount, taskCount), style = MaterialTheme.typography.labelSmall)
                }
                if (isFailed) {
                    Text(stringResource(R.string.crm_create_failed), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
