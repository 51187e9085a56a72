/*
 * Draws one board card for a CRM object, with its title, a border colour taken from an option,
 * summary fields, task progress, a failure notice and nested child cards. A top-level card that
 * has a drag state and a non-negative index joins drag-and-drop. Dropping another card onto it
 * works out a position and calls viewModel.moveObject. Children are looked up in childrenByParent
 * by the parent's id, sorted by rank and drawn recursively up to MAX_NESTING_DEPTH; past that
 * depth, a descendant count from countDeepChildren is shown instead. Collapse, overflow-menu and
 * move-sheet state are kept per card and keyed by obj.id.
 */
package org.telvara.crm.ui.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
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
import androidx.compose.ui.unit.sp

import org.telvara.android.ui.components.dnd.DragEdge
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.android.ui.components.dnd.DropOrientation
import org.telvara.android.ui.components.dnd.draggableItem
import org.telvara.android.ui.components.dnd.dropTarget
import org.telvara.android.ui.components.dnd.isDragging
import org.telvara.crm.model.CrmObject
import org.telvara.crm.ui.crm.CrmViewModel

/** Maximum nesting depth before switching to summary mode. */
private const val MAX_NESTING_DEPTH = 3

/**
 * Renders the card and, when showMoveSheet is set, a MoveObjectSheet after it. Nested calls pass
 * only the object, view model, border, column and row fields, depth and onClick. Children
 * therefore get no dragState, index, task counts or failure flag, so they are never draggable and
 * never show task or failure text.
 */
@Composable
fun BoardCard(
    obj: CrmObject,
    viewModel: CrmViewModel,
    borderFieldId: String?,
    childrenByParent: Map<String, List<CrmObject>>,
    columnFieldId: String = "",
    rowFieldId: String? = null,
    /** Nesting depth (0 = top-level card). */
    depth: Int = 0,
    /** Drag state for drop targeting (null = no DnD). */
    dragState: DragState? = null,
    /** Index in the column list (-1 for nested children). */
    index: Int = -1,
    /** Siblings in the column for reorder index calculation. */
    siblings: List<CrmObject> = emptyList(),
    /** Field ID for group reorder. */
    groupFieldId: String = "",
    taskCount: Int = 0,
    completedTaskCount: Int = 0,
    /** The server refused to create this object. */
    isFailed: Boolean = false,
    onClick: () -> Unit,
) {
    // showMoveSheet and collapsed are saved across recreation and keyed by obj.id, so a card
    // reused for another object starts expanded with its sheet closed. showOverflow uses plain
    // remember, so an open menu is not restored.
    var showMoveSheet by rememberSaveable(obj.id) { mutableStateOf(false) }
    var showOverflow by remember(obj.id) { mutableStateOf(false) }
    var collapsed by rememberSaveable(obj.id) { mutableStateOf(false) }

    // A parent with no entry in the map gets an empty list, so a leaf object shows no chevron,
    // count or nested area.
    val children = childrenByParent[obj.id].orEmpty()
    val hasChildren = children.isNotEmpty()
    val isNested = depth > 0

    // Colour-coded card border from the border field's option
    val colorOption = if (borderFieldId != null) {
        // The field's stored value is treated as an option id. A blank value skips the option
        // lookup, and the border colour stays null.
        val fieldValue = obj.stringValue(borderFieldId)
        if (fieldValue.isNotBlank()) {
            viewModel.getAllOptionsForField(borderFieldId).find { it.id == fieldValue }
        } else null
    } else null
    // An option that has no colour gives null here, and the Card border then falls back to
    // outlineVariant.
    val borderColor = colorOption?.takeIf { it.colour.isNotBlank() }?.let { parseColor(it.colour) }

    // Resolve display prefix and card title
    val ui = viewModel.uiState.value
    // If crmDetails is null, the prefix is empty, so the fallback title reads "-12" for number 12.
    val prefix = ui.crmDetails?.crm?.prefix.orEmpty()
    // The object's class supplies the title field. If the class is not found or its title is
    // blank, titleFieldId is null and obj.readable is used.
    val cc = ui.crmDetails?.classes?.find { it.id == obj.objectClass }
    val titleFieldId = cc?.title?.takeIf { it.isNotBlank() }
    val title = if (titleFieldId != null) {
        // A blank title value falls back to prefix and number; for example, prefix "ACME" and
        // number 12 give "ACME-12".
        obj.stringValue(titleFieldId).ifBlank { "${prefix}-${obj.number}" }
    } else {
        obj.readable.ifBlank { "${prefix}-${obj.number}" }
    }

    // Card fields settings
    val cardFields = viewModel.getCardFields(obj.objectClass)

    // DnD state — only wire top-level cards in the drag system
    val isDraggable = dragState != null && !isNested && index >= 0
    // The !! cannot throw here, because isDraggable is false whenever dragState is null and &&
    // stops before the call.
    val isBeingDragged = isDraggable && isDragging(dragState!!, obj.id)
    // A card is a drop target only while a different card is dragged over it, so the card being
    // dragged never highlights itself.
    val isDragTarget = isDraggable && dragState!!.targetItemId == obj.id
        && dragState.draggingItemId != null && dragState.draggingItemId != obj.id
    // Read even for non-draggable cards, but it is used only when isDragTarget is true.
    val targetEdge = dragState?.targetEdge

    // Accessibility label for draggable cards
    val dragDescription = if (isDraggable) stringResource(org.telvara.crm.R.string.crm_drag_card) else ""

    // Only top-level cards with a real column index get the drag semantics label, the drag source
    // and the drop target. They accept drops on the top and bottom edges only.
    val dragModifier = if (isDraggable) {
        Modifier
            .semantics { contentDescription = dragDescription }
            .draggableItem(dragState!!, obj.id)
            .dropTarget(
                dragState = dragState,
                itemId = obj.id,
                orientation = DropOrientation.Vertical,
                edges = setOf(DragEdge.Top, DragEdge.Bottom),
                onDrop = { draggedId, edge ->
                    val targetIndex = if (draggedId in siblings.map { it.id }) {
                        // When the dragged card comes from this column, it is removed first, so
                        // the index matches the list after the move. For siblings [A,B,C,D] with A
                        // dropped on C, the list becomes [B,C,D] and C is at 0. If this card is
                        // not found, -1 is raised to 0. A card from another column uses this
                        // card's own index instead.
                        siblings.filter { it.id != draggedId }
                            .indexOfFirst { it.id == obj.id }
                            .coerceAtLeast(0)
                    } else index
                    val newIndex = when (edge) {
                        // A bottom drop passes targetIndex + 2 and any other edge passes
                        // targetIndex + 1. For example, A dropped on the bottom of C above gives
                        // 2, and on its top gives 1. The dragged object also takes this card's
                        // value of the column field.
                        DragEdge.Bottom -> targetIndex + 2
                        else -> targetIndex + 1
                    }
                    viewModel.moveObject(draggedId, columnFieldId, obj.stringValue(columnFieldId), newIndex)
                },
            )
    } else Modifier

    // Adds a 2dp primary-colour outline on the hovered card for top or bottom edges; a null or
    // other edge adds nothing. It is applied before the 1dp colour border, so both are drawn.
    val edgeHighlight = if (isDragTarget) {
        when (targetEdge) {
            DragEdge.Top, DragEdge.Bottom ->
                Modifier.border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
            else -> Modifier
        }
    } else Modifier

    // Lifts the dragged card with a shadow, a 5% enlargement and slight transparency while it is
    // moved.
    val draggingStyle = if (isBeingDragged) Modifier
        .shadow(8.dp, MaterialTheme.shapes.small)
        .scale(1.05f)
        .alpha(0.9f)
    else Modifier

    // Drag and drop modifiers come before clickable, and the option colour or outlineVariant
    // border is drawn on every card.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(dragModifier)
            .then(draggingStyle)
            .then(edgeHighlight)
            .border(
                width = 1.dp,
                color = borderColor ?: MaterialTheme.colorScheme.outlineVariant,
                shape = MaterialTheme.shapes.small,
            )
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(
            containerColor = if (isNested) {
                // Nested cards use a half-transparent surfaceVariant so they stand apart from the
                // top-level surface colour.
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            } else {
                MaterialTheme.colorScheme.surface
            },
        ),
    ) {
        // Nested cards get tighter padding (8dp against 12dp) to save space at each level.
        Column(modifier = Modifier.padding(if (isNested) 8.dp else 12.dp)) {
            // Top row: expand/collapse, title, badge, menu
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The chevron appears only for cards with children. Tapping it flips collapsed,
                // which hides or shows the nested area below.
                if (hasChildren) {
                    Icon(
                        imageVector = if (collapsed) Icons.Default.ChevronRight else Icons.Default.ExpandMore,
                        contentDescription = stringResource(
                            if (collapsed) org.telvara.android.R.string.common_expand
                            else org.telvara.android.R.string.common_collapse,
                        ),
                        modifier = Modifier
                            .size(16.dp)
                            .clickable { collapsed = !collapsed },
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.width(2.dp))
                }

                // The weight makes the title fill the remaining row width, pushing the count and
                // menu to the end. Long titles are cut after two lines.
                Text(
                    text = title,
                    style = if (isNested) MaterialTheme.typography.bodySmall
                    else MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    modifier = Modifier.weight(1f),
                )

                // A collapsed card shows the number of direct children only, not all descendants.
                if (hasChildren && collapsed) {
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = children.size.toString(),
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                // Only top-level cards get the overflow menu. Its single item closes the menu and
                // then opens the move sheet.
                if (!isNested) {
                    Spacer(Modifier.width(4.dp))
                    Box(contentAlignment = Alignment.TopStart) {
                        IconButton(
                            onClick = { showOverflow = true },
                            modifier = Modifier.size(20.dp),
                        ) {
                            Icon(
                                Icons.Default.MoreVert,
                                stringResource(
                                    org.telvara.android.R.string.common_more_options,
                                ),
                            )
                        }
                        // Placed in the same Box as the button, so the menu opens anchored at the
                        // button.
                        DropdownMenu(
                            expanded = showOverflow,
                            onDismissRequest = { showOverflow = false },
                        ) {
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        stringResource(
                                            org.telvara.crm.R.string.crm_move_to_class,
                                        ),
                                    )
                                },
                                onClick = {
                                    showOverflow = false
                                    showMoveSheet = true
                                },
                            )
                        }
                    }
                }
            }

            // Field summary with colour-coded dots for enums (top-level only)
            if (!isNested) {
                // The column and row fields are left out, since the card's place on the board
                // already shows them. The title field and fields with blank values are left out
                // too. When titleFieldId is null, the title filter keeps every field.
                val summaryFields = cardFields
                    .filter { it.id != columnFieldId && it.id != rowFieldId }
                    .filter { it.id != titleFieldId }
                    .filter { obj.stringValue(it.id).isNotBlank() }
                if (summaryFields.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        summaryFields.forEach { field ->
                            val value = obj.stringValue(field.id)
                            // Enumerated values are looked up as option ids. A match shows the
                            // option name, with a colour dot if the option has a colour; an
                            // unknown id shows the raw value with no dot.
                            if (field.fieldtype == "enumerated") {
                                val option = viewModel.getAllOptionsForField(field.id)
                                    .find { it.id == value }
                                androidx.compose.foundation.layout.Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    if (option != null && option.colour.isNotBlank()) {
                                        Box(
                                            modifier = Modifier
                                                .size(8.dp)
                                                .background(
                                                    parseColor(option.colour),
                                                    MaterialTheme.shapes.extraSmall,
                                                ),
                                        )
                                        Spacer(Modifier.width(4.dp))
                                    }
                                    Text(
                                        text = option?.name ?: value,
                                        fontSize = 10.sp,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                    )
                                }
                            } else {
                                // Other field values are cut to 80 characters and one line.
                                Text(
                                    text = value.take(80),
                                    fontSize = 10.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }
                androidx.compose.foundation.layout.Row {
                    // Progress shows only when the object has at least one task;
                    // completedTaskCount is not checked against taskCount.
                    if (taskCount > 0) {
                        Text(stringResource(org.telvara.crm.R.string.crm_board_tasks, completedTaskCount, taskCount), style = MaterialTheme.typography.labelSmall)
                    }
                    // Marks objects the server refused to create, in the error colour.
                    if (isFailed) {
                        Text(stringResource(org.telvara.crm.R.string.crm_create_failed), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }

            // Nested children — recursive rendering with depth guard
            if (hasChildren && !collapsed) {
                // The divider and spacing appear only when children are shown, so collapsed cards
                // and leaf cards stay compact.
                Spacer(Modifier.height(8.dp))
                HorizontalDivider()
                Spacer(Modifier.height(8.dp))

                // Cards at depths 0, 1 and 2 draw their children, so the deepest card drawn is at
                // depth 3. That card shows a count instead of another level.
                if (depth < MAX_NESTING_DEPTH) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Children are drawn in ascending rank order. Each child gets this card's
                        // onClick lambda and depth + 1.
                        children.sortedBy { it.rank }.forEach { child ->
                            BoardCard(
                                obj = child,
                                viewModel = viewModel,
                                borderFieldId = borderFieldId,
                                childrenByParent = childrenByParent,
                                columnFieldId = columnFieldId,
                                rowFieldId = rowFieldId,
                                depth = depth + 1,
                                onClick = onClick,
                            )
                        }
                    }
                } else {
                    // Depth guard: show summary count instead of recursing
                    val totalDescendants = countDeepChildren(obj.id, childrenByParent)
                    // The count covers every descendant below this card, not just its direct
                    // children.
                    Text(
                        text = stringResource(
                            org.telvara.crm.R.string.crm_board_nested_count,
                            totalDescendants,
                        ),
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }

    // The sheet sits outside the Card's layout. Dismissing it clears the flag, which removes it
    // from composition.
    if (showMoveSheet) {
        MoveObjectSheet(
            obj = obj,
            viewModel = viewModel,
            onDismiss = { showMoveSheet = false },
        )
    }
}

/** Recursively count all descendants (children, grandchildren, etc.). */
private fun countDeepChildren(parentId: String, childrenByParent: Map<String, List<CrmObject>>): Int {
    // Sums the direct children plus, recursively, each child's descendants. For example, two
    // children where one has three children of its own gives 2 + 3 + 0 = 5. An id with no entry
    // counts as 0.
    val direct = childrenByParent[parentId].orEmpty()
    return direct.size + direct.sumOf { countDeepChildren(it.id, childrenByParent) }
}
