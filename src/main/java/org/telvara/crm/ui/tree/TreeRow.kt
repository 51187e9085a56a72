/*
 * Renders one row of a CRM object tree: depth indentation, an expand toggle, a number badge, the
 * object's name with its non-blank card field values, and an overflow menu. When both a DragState
 * and onDrop are supplied, the row acts as both a drag source and a drop target, and it shows
 * visual feedback for the dragged item and for the hovered edge. The CRM prefix, field
 * definitions, options and people are read from the CrmViewModel's current uiState while
 * composing. Reparenting runs through a local dialog that passes the chosen parent id, or an empty
 * string for root, to onReparent.
 */
package org.telvara.crm.ui.tree

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.dnd.DragEdge
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.android.ui.components.dnd.DropOrientation
import org.telvara.android.ui.components.dnd.draggableItem
import org.telvara.android.ui.components.dnd.dropTarget
import org.telvara.android.ui.components.dnd.isDragging
import org.telvara.crm.R
import org.telvara.crm.ui.board.parseColor
import org.telvara.crm.ui.crm.CrmViewModel
import org.telvara.android.R as CommonR

/**
 * The row changes no data itself and reports intent only through its callbacks. The reparent menu
 * entry and the drag-and-drop wiring appear only when their optional parameters are supplied.
 */
@Composable
fun TreeRow(
    node: TreeNode,
    viewModel: CrmViewModel,
    onToggleExpand: () -> Unit,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onReparent: ((String) -> Unit)? = null,
    dragState: DragState? = null,
    onDrop: ((String, DragEdge) -> Unit)? = null
) {
    // The menu and dialog flags are remembered per row, so they reset if this row leaves
    // composition.
    val showMenu = remember { mutableStateOf(false) }
    val showReparentDialog = remember { mutableStateOf(false) }
    // Each depth level indents by 24dp, and the padding is applied after clickable, so the
    // indentation stays inside the click area. For example, depth 3 gives 72dp plus the fixed 4dp,
    // 76dp in all.
    val depthPadding = (node.depth * 24).dp
    val obj = node.obj
    val crmDetails = viewModel.uiState.value.crmDetails
    // A null crmDetails or a missing prefix gives an empty string, which makes the badge fall back
    // to the "#number" form. For example, prefix "ABC" and number 12 give "ABC-12", while a blank
    // prefix gives "#12".
    val crmPrefix = crmDetails?.crm?.prefix ?: ""
    val cardFields = viewModel.getCardFields(obj.objectClass)
    val people = viewModel.uiState.value.people
    // Only fields with a non-blank string value are kept, and when none remain the spacer and
    // FlowRow below are skipped entirely.
    val cardFieldsWithValues = cardFields.filter { field -> obj.stringValue(field.id).isNotBlank() }

    // Only the row whose id isDragging reports gets the lifted styling.
    val dragging = dragState != null && isDragging(dragState, obj.id)
    // The target highlight needs an active drag of a different item hovering here, so a row
    // dragged over itself is never highlighted.
    val isDropTarget = dragState != null
            && dragState.targetItemId == obj.id
            && dragState.draggingItemId != null
            && dragState.draggingItemId != obj.id
    val targetEdge = dragState?.targetEdge

    // A drop is refused onto the source itself or onto any of its descendants. For example,
    // dragging A over its grandchild C is rejected because C is in collectDescendants(A). The edge
    // is ignored, so the same rule holds for Top, Bottom and On. The lambda is rebuilt only when
    // obj or viewModel changes.
    val canDrop: (String, DragEdge) -> Boolean = remember(obj, viewModel) {
        { sourceId, _ ->
            sourceId != obj.id && obj.id !in viewModel.collectDescendants(sourceId)
        }
    }

    // The semantics block is not composable, so the label is resolved here instead. It stays
    // empty, and is never applied, when drag is not wired.
    val dragClickLabel = if (dragState != null && onDrop != null) stringResource(R.string.crm_drag_row) else ""
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (dragState != null && onDrop != null) {
                    // The row is made draggable and droppable together, only when both dragState
                    // and onDrop exist. It accepts the Top, Bottom and On edges on a vertical
                    // axis, and onDrop receives the source id and the chosen edge once canDrop
                    // passes.
                    Modifier
                        .semantics { contentDescription = dragClickLabel }
                        .draggableItem(dragState, obj.id)
                        .dropTarget(
                            dragState = dragState,
                            itemId = obj.id,
                            orientation = DropOrientation.Vertical,
                            edges = setOf(DragEdge.Top, DragEdge.Bottom, DragEdge.On),
                            canDrop = canDrop,
                            onDrop = onDrop
                        )
                } else Modifier
            )
            .then(
                if (dragging) {
                    // The row being dragged gets a shadow, grows by 5% and drops to 90% opacity.
                    Modifier
                        .shadow(8.dp, shape = MaterialTheme.shapes.small)
                        .scale(1.05f)
                        .alpha(0.9f)
                } else Modifier
            )
            .then(
                if (isDropTarget) {
                    // Top and Bottom get only a primary border, On also gets an 8% alpha primary
                    // fill, and a null edge gets no decoration.
                    when (targetEdge) {
                        DragEdge.Top, DragEdge.Bottom -> Modifier
                            .border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
                        DragEdge.On -> Modifier
                            .border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.08f))
                        else -> Modifier
                    }
                } else Modifier
            )
            .clickable(onClick = onClick)
            .padding(start = 4.dp + depthPadding, end = 8.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Expand/collapse icon
        if (node.hasChildren) {
            // Only nodes with children get a toggle, and the icon and its accessibility label both
            // follow isExpanded.
            IconButton(onClick = onToggleExpand, modifier = Modifier.size(28.dp)) {
                Icon(
                    if (node.isExpanded) Icons.Filled.ExpandMore else Icons.Filled.ChevronRight,
                    contentDescription = stringResource(if (node.isExpanded) CommonR.string.common_collapse else CommonR.string.common_expand),
                    modifier = Modifier.size(20.dp)
                )
            }
        } else {
            // Leaf rows reserve the same 28dp as the toggle button so their badges line up with
            // those of parent rows.
            Spacer(Modifier.width(28.dp))
        }

        Spacer(Modifier.width(4.dp))

        // Badge
        Text(
            text = if (crmPrefix.isNotBlank()) "$crmPrefix-${obj.number}" else "#${obj.number}",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall
        )

        Spacer(Modifier.width(8.dp))

        // Name + card fields column
        Column(modifier = Modifier.weight(1f)) {
            // The name is held to one line and cut with an ellipsis so the row height stays
            // steady.
            Text(
                text = obj.readable,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (cardFieldsWithValues.isNotEmpty()) {
                Spacer(Modifier.size(3.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    cardFieldsWithValues.forEach { field ->
                        val value = obj.stringValue(field.id)
                        // The field type selects how the stored string is turned into display
                        // text.
                        when (field.fieldtype) {
                            "enumerated" -> {
                                // Enumerated values are matched by option id against all of the
                                // field's options. When no option matches, the raw value is shown
                                // and no swatch is drawn.
                                val option = viewModel.getAllOptionsForField(field.id).find { it.id == value }
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // A colour swatch appears only for a found option with a
                                    // non-blank colour, which is converted by parseColor.
                                    if (option != null && option.colour.isNotBlank()) {
                                        Box(
                                            modifier = Modifier
                                                .size(8.dp)
                                                .background(
                                                    parseColor(option.colour),
                                                    MaterialTheme.shapes.extraSmall
                                                )
                                        )
                                        Spacer(Modifier.width(4.dp))
                                    }
                                    Text(
                                        text = option?.name ?: value,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                            "user" -> {
                                // User values are matched to people by id, and the raw value is
                                // shown when no person matches or the person's name is blank.
                                val person = people.find { it.id == value }
                                val displayName = person?.name?.ifBlank { value } ?: value
                                Text(
                                    text = displayName,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            else -> {
                                // Every other field type shows its raw string value.
                                Text(
                                    text = value,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }
        }

        // Menu button
        Box {
            // Wrapping the button and the menu in one Box anchors the dropdown to the button.
            IconButton(onClick = { showMenu.value = true }, modifier = Modifier.size(28.dp)) {
                Icon(Icons.Filled.MoreVert, contentDescription = stringResource(CommonR.string.common_more_options))
            }
            DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                // The reparent entry closes the menu before opening the dialog, so the two never
                // show together.
                if (onReparent != null) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.crm_reparent)) },
                        onClick = {
                            showMenu.value = false
                            showReparentDialog.value = true
                        }
                    )
                }
                // Delete closes the menu and calls onDelete directly, with no confirmation step in
                // this row.
                DropdownMenuItem(
                    text = { Text(stringResource(CommonR.string.common_delete), color = MaterialTheme.colorScheme.error) },
                    onClick = {
                        showMenu.value = false
                        onDelete()
                    }
                )
            }
        }
    }

    // Reparent dialog
    if (showReparentDialog.value && onReparent != null) {
        // The candidates are every object in the current uiState except this one, computed each
        // time the dialog composes.
        val potentialParents = viewModel.uiState.value.objects.filter { it.id != obj.id }

        // There is no confirm button, because tapping an entry applies the choice immediately.
        // Dismissing or pressing Cancel closes the dialog without calling onReparent.
        AlertDialog(
            onDismissRequest = { showReparentDialog.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showReparentDialog.value = false }) { Text(stringResource(CommonR.string.common_cancel)) }
            },
            title = { Text(stringResource(R.string.crm_select_new_parent)) },
            text = {
                LazyColumn {
                    // The root option comes first and reports an empty string as the new parent
                    // id.
                    item {
                        Text(
                            text = stringResource(R.string.crm_none_root),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onReparent("")
                                    showReparentDialog.value = false
                                }
                                .padding(vertical = 8.dp)
                        )
                    }
                    items(potentialParents) { parent ->
                        Text(
                            text = parent.readable,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The chosen parent's id is passed out, and the dialog then
                                    // closes.
                                    onReparent(parent.id)
                                    showReparentDialog.value = false
                                }
                                .padding(vertical = 8.dp)
                        )
                    }
                }
            }
        )
    }
}
