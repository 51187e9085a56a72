/*
 * Renders one project object as a Material 3 board card showing a title, chosen field values and
 * its child objects nested inside it. BoardCard reads the view model's current project details and
 * people, then works out the border colour, the title and the face fields for the object. When a
 * drag state and a non-negative index are passed, the card joins the drag-and-drop helpers, and a
 * drop on it calls moveObject with an insert position worked out from siblings. Children come from
 * childrenByParent and are drawn by BoardCard calling itself with depth plus one; past
 * MAX_NESTING_DEPTH, countDeepChildren supplies a total count of descendants instead. Collapse,
 * overflow-menu and move-sheet flags are kept per object id.
 */
package org.telvara.projects.ui.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ExpandMore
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.emptyList
import kotlin.collections.setOf
import kotlin.text.isBlank
import kotlin.text.take

import org.telvara.android.ui.components.dnd.DragEdge
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.android.ui.components.dnd.DropOrientation
import org.telvara.android.ui.components.dnd.draggableItem
import org.telvara.android.ui.components.dnd.dropTarget
import org.telvara.android.ui.components.dnd.isDragging
import org.telvara.projects.R
import org.telvara.projects.model.ProjectObject
import org.telvara.projects.ui.project.ProjectViewModel

/**
 * Children are drawn as cards only while depth is below this value, so cards at depths 1, 2 and 3
 * can appear under a top-level card. A card at depth 3 that has children shows a descendant count
 * instead.
 */
private const val MAX_NESTING_DEPTH = 3

/**
 * The defaults for dragState, index, siblings and optionId turn drag and drop off, which is what
 * nested cards get. The same onClick is passed down to every nested card, so a tap on a child runs
 * the parent's callback.
 */
@Composable
fun BoardCard(
    obj: ProjectObject,
    viewModel: ProjectViewModel,
    borderFieldId: String?,
    childrenByParent: Map<String, List<ProjectObject>>,
    columnFieldId: String = "",
    rowFieldId: String? = null,
    depth: Int = 0,
    dragState: DragState? = null,
    index: Int = -1,
    siblings: List<ProjectObject> = emptyList(),
    optionId: String = "",
    onClick: () -> Unit,
) {
    // Keyed by obj.id, so the flag survives configuration changes but starts again as false when
    // this slot shows a different object.
    var showMoveSheet by rememberSaveable(obj.id) { mutableStateOf(false) }
    // Overflow menu state is kept with remember, not rememberSaveable.
    var showOverflow by remember(obj.id) { mutableStateOf(false) }
    // Starts as false, so a card with children shows them expanded at first.
    var collapsed by rememberSaveable(obj.id) { mutableStateOf(false) }

    // An object with no entry in the map is treated as having no children.
    val children = childrenByParent[obj.id].orEmpty()
    val hasChildren = children.isNotEmpty()
    val isNested = depth > 0

    // Resolve the border colour from the selected option of the border field
    val color: Color? = borderFieldId?.let { fieldId ->
        obj.stringValue(fieldId).takeIf { it.isNotBlank() }?.let { value ->
            viewModel.getAllOptionsForField(fieldId).firstOrNull { it.id == value }
                ?.takeIf { it.colour.isNotBlank() }?.let { parseColor(it.colour) }
        }
    }

    // A null projectDetails leaves the prefix empty, so the fallback title for object number 7
    // becomes "-7".
    val projectDetails = viewModel.uiState.value.projectDetails
    val people = viewModel.uiState.value.people
    val prefix = projectDetails?.project?.prefix.orEmpty()

    // Resolve the card title: if the class has a title field configured,
    // use that field's value; fall back to PREFIX-N.
    val cls = projectDetails?.classes?.firstOrNull { it.id == obj.objectClass }
    // A blank title setting on the class counts as no title field, which sends the title lookup to
    // obj.readable.
    val titleFieldId = cls?.title?.takeIf { it.isNotBlank() }
    // With prefix "ABC" and number 12, a blank value in the title field gives "ABC-12"; a
    // non-blank value is used as it is.
    val cardTitle = if (titleFieldId != null) {
        val titleValue = obj.stringValue(titleFieldId)
        titleValue.ifBlank { "$prefix-${obj.number}" }
    } else {
        obj.readable.ifBlank { "$prefix-${obj.number}" }
    }

    // Resolve card face fields
    val cardFields = viewModel.getCardFields(obj.objectClass)

    // Only top-level cards with a drag state and a non-negative index can be dragged or
    // dropped on. Nested cards never take part.
    val isDragSource = dragState != null && !isNested && index >= 0
    // isDragSource already requires dragState to be non-null, so this assertion and the ones below
    // it hold.
    val isCurrentDragging = isDragSource && dragState!!.isDragging(obj.id)
    // Only true while some other card is being dragged over this one; hovering over the card's own
    // position does not count.
    val isDropTarget = isDragSource
        && dragState!!.targetItemId == obj.id
        && dragState.draggingItemId != null
        && dragState.draggingItemId != obj.id
    // Read even when the card is not a drop target; it only takes effect together with
    // isDropTarget below.
    val targetEdge = dragState?.targetEdge

    // Build drag + drop modifiers
    val dragDescription = if (isDragSource) stringResource(R.string.projects_drag_card) else ""
    // The callback gets the dragged card's id and the edge it was dropped on, and turns them into
    // a moveObject call.
    val dragBaseModifier = if (isDragSource) {
        Modifier
            .semantics { contentDescription = dragDescription }
            .draggableItem(dragState!!, obj.id)
            .dropTarget(
                dragState = dragState,
                itemId = obj.id,
                orientation = DropOrientation.Vertical,
                edges = setOf(DragEdge.Top, DragEdge.Bottom),
            ) { sourceId, edge ->
                // Find the source object's index in the full list to compute the insert position
                val sourceIdx = siblings.indexOfFirst { it.id == sourceId }
                // Finds this card's position in siblings once the dragged card is left out. With
                // siblings [A, B, C, D], dropping A on C skips A, counts B, and stops at C with 1;
                // dropping D on B stops at B with 1. If obj is not found, the result stays 0.
                val targetFullIdx = if (sourceIdx >= 0) {
                    // Count non-source items before this card in the original list
                    var visibleIdx = 0
                    var targetIdx = 0
                    for (item in siblings) {
                        if (item.id == sourceId) continue
                        if (item.id == obj.id) {
                            targetIdx = visibleIdx
                            break
                        }
                        visibleIdx++
                    }
                    targetIdx
                } else {
                    // If the dragged card is not among these siblings, the position comes from
                    // index instead.
                    index
                }
                // Dropping A on C from the example gives 2 for the top edge and 3 for the bottom
                // edge.
                val insertIndex = when (edge) {
                    DragEdge.Bottom -> targetFullIdx + 2
                    else -> targetFullIdx + 1
                }
                // The column field and this column's optionId go along with the index, so the
                // object is moved into the column this card sits in.
                viewModel.moveObject(sourceId, columnFieldId, optionId, insertIndex)
            }
    } else {
        Modifier
    }

    // Visual feedback modifiers
    val dragElevationModifier = if (isCurrentDragging) {
        // The card being dragged gets a shadow, is drawn 5% larger and at 90% opacity.
        Modifier
            .shadow(8.dp, MaterialTheme.shapes.small)
            .scale(1.05f)
            .alpha(0.9f)
    } else {
        Modifier
    }

    // Both edges get the same 2dp primary border, so a drop on either side is highlighted the same
    // way; any other edge, or null, adds nothing.
    val dropTargetBorderModifier = if (isDropTarget && targetEdge == DragEdge.Top) {
        Modifier.border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
    } else if (isDropTarget && targetEdge == DragEdge.Bottom) {
        Modifier.border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
    } else {
        Modifier
    }

    // Drag and drop modifiers come first, then the lift effect and the drop border, then the 1dp
    // outline and finally clickable. The outline uses the option colour and falls back to
    // outlineVariant when no colour resolved.
    val finalModifier = Modifier
        .fillMaxWidth()
        .then(dragBaseModifier)
        .then(dragElevationModifier)
        .then(dropTargetBorderModifier)
        .let { mod ->
            val borderColor = color ?: MaterialTheme.colorScheme.outlineVariant
            mod.border(1.dp, borderColor, MaterialTheme.shapes.small)
        }
        .clickable(onClick = onClick)

    Card(
        modifier = finalModifier,
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(
            containerColor = if (isNested) {
                // Nested cards use a half-transparent surfaceVariant so they stand apart from the
                // top-level surface behind them.
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            } else {
                MaterialTheme.colorScheme.surface
            },
        ),
    ) {
        // Nested cards get tighter padding, 8dp instead of 12dp.
        Column(
            modifier = Modifier.padding(if (isNested) 8.dp else 12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The toggle only appears when there are children; tapping it flips the saved
                // collapsed flag.
                if (hasChildren) {
                    Icon(
                        imageVector = if (collapsed) Icons.Default.ChevronRight else Icons.Default.ExpandMore,
                        contentDescription = if (collapsed) stringResource(org.telvara.android.R.string.common_expand) else stringResource(org.telvara.android.R.string.common_collapse),
                        modifier = Modifier
                            .size(16.dp)
                            .clickable { collapsed = !collapsed },
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.width(2.dp))
                }
                Text(
                    text = cardTitle,
                    style = if (isNested) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // A collapsed card shows its number of direct children only, not the deeper
                // descendants.
                if (hasChildren && collapsed) {
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = "${children.size}",
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Only top-level cards get the overflow menu, so nested cards cannot open the move
                // sheet from here.
                if (!isNested) {
                    Spacer(Modifier.width(4.dp))
                    Box {
                        IconButton(
                            onClick = { showOverflow = true },
                            modifier = Modifier.size(20.dp),
                        ) {
                            Text("⋮", textAlign = TextAlign.Center)
                        }
                        DropdownMenu(
                            expanded = showOverflow,
                            onDismissRequest = { showOverflow = false },
                        ) {
                            // Closes the menu before setting the flag; the move sheet itself is
                            // shown after the Card at the end of this function.
                            DropdownMenuItem(
                                text = { Text("Move") },
                                onClick = {
                                    showOverflow = false
                                    showMoveSheet = true
                                },
                            )
                        }
                    }
                }
            }

            // Card-face fields
            if (!isNested) {
                // Leaves out the column, row and title fields, and any field whose value is blank
                // on this object. A null rowFieldId or titleFieldId never matches, so it filters
                // nothing.
                val visibleFields = cardFields.filter {
                    it.id != columnFieldId && it.id != rowFieldId && it.id != titleFieldId
                }.filter { obj.stringValue(it.id).isNotBlank() }
                if (visibleFields.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        for (f in visibleFields) {
                            val value = obj.stringValue(f.id)
                            // Enumerated values show the option name, plus a colour swatch when
                            // the option has a colour, and fall back to the raw value if no option
                            // matches. User values show the person's name, or the raw id when the
                            // name is missing or blank. Any other type is cut to 80 characters and
                            // one line.
                            when (f.fieldtype) {
                                "enumerated" -> {
                                    val opt = viewModel.getAllOptionsForField(f.id).firstOrNull { it.id == value }
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        if (opt != null && opt.colour.isNotBlank()) {
                                            Box(Modifier.size(8.dp).background(parseColor(opt.colour), MaterialTheme.shapes.extraSmall))
                                            Spacer(Modifier.width(4.dp))
                                        }
                                        Text(opt?.name ?: value, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                    }
                                }
                                "user" -> {
                                    val person = people.firstOrNull { it.id == value }
                                    Text(person?.name?.takeIf { it.isNotBlank() } ?: value, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                }
                                else -> Text(value.take(80), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1)
                            }
                        }
                    }
                }
            }

            // Nested children
            if (hasChildren && !collapsed) {
                // The divider with 8dp above and below separates the face fields from the nested
                // cards.
                Spacer(Modifier.height(8.dp))
                HorizontalDivider()
                Spacer(Modifier.height(8.dp))

                if (depth < MAX_NESTING_DEPTH) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Children are ordered by rank. They get no dragState, index, siblings or
                        // optionId, so the defaults apply.
                        for (child in children.sortedBy { it.rank }) {
                            // The recursive call passes no dragState, siblings or optionId, so
                            // children get the defaults and are never draggable.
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
                    // Counts every descendant, not just direct children, because those deeper
                    // levels are not drawn.
                    val deepCount = countDeepChildren(obj.id, childrenByParent)
                    Text(
                        text = stringResource(R.string.projects_board_nested_count, deepCount),
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

        }
    }

    // Shown outside the Card so the sheet is not laid out inside it; dismissing clears the saved
    // flag.
    if (showMoveSheet) {
        MoveObjectSheet(
            obj = obj,
            viewModel = viewModel,
            onDismiss = { showMoveSheet = false },
        )
    }
}

/**
 * Counts descendants depth-first: the number of direct children plus each child's own total. A
 * parent with two children, one of which has three children of its own, gives 2 + 3 + 0 = 5; an id
 * with no entry gives 0.
 */
private fun countDeepChildren(parentId: String, childrenByParent: Map<String, List<ProjectObject>>): Int {
    val direct = childrenByParent[parentId].orEmpty()
    return direct.size + direct.sumOf { countDeepChildren(it.id, childrenByParent) }
}
