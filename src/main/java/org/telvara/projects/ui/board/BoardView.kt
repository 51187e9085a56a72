/*
 * Draws a board of project objects in which each page is one option of the view's column field,
 * plus one extra page for top-level objects that match no option. BoardView works out the
 * top-level objects and groups them by column value. It keeps a local column order and passes each
 * page to PagedZoomableBoard, which renders it through BoardColumn. BoardColumn draws a header
 * with drag-to-reorder, add, rename and delete controls, then lists the cards, split into
 * swimlanes when a row field with options is set. Column drags and card drags use two separate
 * drag states, both created in BoardView and shared by every column. Drops and edits are passed on
 * to ProjectViewModel.
 */
package org.telvara.projects.ui.board

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import org.telvara.android.ui.components.board.PagedZoomableBoard
import org.telvara.android.ui.components.dnd.dropTarget
import org.telvara.android.ui.components.dnd.draggableItem
import org.telvara.android.ui.components.dnd.isDragging
import org.telvara.android.ui.components.dnd.rememberDragState
import org.telvara.projects.R
import org.telvara.projects.ui.project.ProjectViewModel

/**
 * Shows a centred message and returns early when there is no view, when the column field is blank,
 * or when that field has no options. Otherwise one page is built per column option in the local
 * order, and an unassigned page is appended only when some top-level object fits no column.
 */
@Composable
fun BoardView(
    objects: List<org.telvara.projects.model.ProjectObject>,
    view: org.telvara.projects.model.ProjectView?,
    viewModel: ProjectViewModel,
    onObjectClick: (String) -> Unit,
    onCreateObject: ((classId: String, name: String, values: Map<String, String>) -> Unit)? = null,
) {
    if (view == null || view.columns.isBlank()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.projects_board_no_columns),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge)
        }
        return
    }

    val columns = view.columns
    val columnOptions = viewModel.getAllOptionsForField(columns)
    // A blank rows field turns into null, and rowOptions becomes empty, so BoardColumn shows a
    // flat list without swimlanes.
    val rows = view.rows.takeIf { it.isNotBlank() }
    val rowOptions = rows?.let { viewModel.getAllOptionsForField(it) } ?: emptyList()
    // A blank border field is passed on as null rather than as an empty id.
    val borderColorField = view.border.takeIf { it.isNotBlank() }

    // Build parent-child map
    val childrenByParent = remember(objects) {
        // Only parents present in this list get an entry. Children whose parent is outside the
        // list are treated as top-level below, so they are not lost. For example, A (no parent), B
        // (parent A) and C (parent X, not in the list) give {A: [B]}, and C is shown as a
        // top-level card.
        val allIds = objects.map { it.id }.toSet()
        val map = mutableMapOf<String, MutableList<org.telvara.projects.model.ProjectObject>>()
        for (obj in objects) {
            if (obj.parent.isNotBlank() && obj.parent in allIds) {
                map.getOrPut(obj.parent) { mutableListOf() }.add(obj)
            }
        }
        map
    }

    // Top-level: root objects (no parent) plus orphans (parent points outside filtered set),
    // filtered by class only.
    val topLevel = run {
        // This is not remembered, so it is rebuilt on every recomposition. The class filter
        // applies only to top-level objects, and an empty view.classes list lets every class
        // through.
        val allIds = objects.map { it.id }.toSet()
        objects.filter { obj ->
            val isTopLevel = obj.parent.isBlank() || obj.parent !in allIds
            isTopLevel && (view.classes.isEmpty() || obj.objectClass in view.classes)
        }
    }

    if (columnOptions.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.projects_board_no_options),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge)
        }
        return
    }

    // Group top-level objects by column value
    val columnObjects = columnOptions.associate { option ->
        option.id to topLevel.filter { obj ->
            obj.stringValue(columns) == option.id || obj.listValue(columns).contains(option.id)
        }
    }

    // Objects without a matching column value go in a special "Unassigned" column
    val assignedIds = columnObjects.values.flatten().map { it.id }.toSet()
    // Covers top-level objects whose column value matches no option id, including objects with a
    // blank value. An object whose list value holds several option ids appears in each of those
    // columns and is not unassigned.
    val unassignedObjects = topLevel.filter { it.id !in assignedIds }
    val unassignedLabel = stringResource(R.string.projects_board_unassigned)

    // There are two separate states, so a card drag never shows up as a column drag. The "column:"
    // and "header:" target ids used in BoardColumn are also kept apart.
    val columnDragState = rememberDragState()
    val cardDragState = rememberDragState()

    // Column order state for reordering
    val columnIds = columnOptions.map { it.id }
    // The local order list is keyed on the joined option ids. If the view model changes the ids or
    // their order, the list is rebuilt from columnIds. Otherwise reorders made by dragging stay in
    // place across recompositions.
    val columnOrderKey = columnIds.joinToString(",")
    val columnOrderState = remember(columnOrderKey) {
        mutableStateListOf<String>().apply { addAll(columnIds) }
    }

    // Build page content: ordered columns + optional unassigned page
    val orderedColumns = columnOrderState.mapNotNull { id -> columnOptions.find { it.id == id } }
    // The unassigned page is a FieldOption with a blank id. The blank id is the marker BoardColumn
    // and the callbacks below check to turn off card drops, column dragging, rename, delete and
    // add.
    val allPages = remember(orderedColumns, unassignedObjects, unassignedLabel) {
        buildList {
            addAll(orderedColumns)
            if (unassignedObjects.isNotEmpty()) {
                add(org.telvara.projects.model.FieldOption(id = "", name = unassignedLabel, colour = ""))
            }
        }
    }

    // The content lambda gets a page index that is used directly as an index into allPages.
    PagedZoomableBoard(
        pageCount = allPages.size,
        cardDragState = cardDragState,
        columnDragState = columnDragState,
    ) { pageIdx ->
        val option = allPages[pageIdx]
        // A real option shows its grouped objects, or an empty list if the map has no entry. The
        // blank-id page shows the unassigned objects.
        val colObjects = if (option.id.isNotBlank()) {
            columnObjects[option.id] ?: emptyList()
        } else {
            unassignedObjects
        }
        BoardColumn(
            option = option,
            objects = colObjects,
            viewModel = viewModel,
            columnFieldId = columns,
            rowFieldId = rows,
            rowOptions = rowOptions,
            borderColorField = borderColorField,
            childrenByParent = childrenByParent,
            cardDragState = cardDragState,
            columnDragState = columnDragState,
            onColumnDrop = { draggedId, edge ->
                val fromIdx = columnOrderState.indexOf(draggedId)
                var toIdx = columnOrderState.indexOf(option.id)
                if (fromIdx >= 0 && toIdx >= 0 && fromIdx != toIdx) {
                    // Dropping on the End edge targets the slot after this column. The target
                    // index is then moved down by one when the dragged column sits before it,
                    // because its removal shifts later indices. For example, with [a,b,c,d] and a
                    // dropped on c's End: from=0, to=2 then 3 then 2, removing a gives [b,c,d],
                    // and inserting gives [b,c,a,d]. With d dropped on b's Start: from=3, to=1,
                    // and the result is [a,d,b,c].
                    if (edge == org.telvara.android.ui.components.dnd.DragEdge.End) toIdx++
                    // After removing the item at fromIdx, all indices >= fromIdx shift left by 1
                    if (fromIdx < toIdx) toIdx--
                    columnOrderState.removeAt(fromIdx)
                    // coerceIn keeps the insert index within 0..size after the removal. The whole
                    // new order is then sent to the view model, not just the moved id.
                    columnOrderState.add(toIdx.coerceIn(0, columnOrderState.size), draggedId)
                    viewModel.reorderColumnOptions(
                        columnFieldId = columns,
                        newOrder = columnOrderState.toList(),
                    )
                }
            },
            isDraggable = option.id.isNotBlank(),
            onObjectClick = onObjectClick,
            onRename = if (option.id.isNotBlank()) {
                { newName -> viewModel.renameColumnOption(columns, option.id, newName) }
            } else null,
            onDelete = if (option.id.isNotBlank()) {
                { viewModel.deleteColumnOption(columns, option.id) }
            } else null,
            onAddObject = if (onCreateObject != null && option.id.isNotBlank()) {
                {
                    // The class of the new object is the view's first class, or else the project's
                    // first class id, or else blank. With a blank class nothing is created. The
                    // new object gets an empty name and its column field preset to this column's
                    // option id.
                    val pd = viewModel.uiState.value.projectDetails
                    val vc = view.classes.firstOrNull()
                        ?: pd?.classes?.firstOrNull()?.id
                        ?: ""
                    if (vc.isNotBlank()) onCreateObject(vc, "", mapOf(columns to option.id))
                }
            } else null,
        )
    }
}

/**
 * Renders one page. The header row acts as both drag handle and drop target for column reordering,
 * and holds the add button and options menu. The body is either swimlanes by row option or a
 * single sorted card list. The whole column is also a card drop target for real options.
 */
@Composable
private fun BoardColumn(
    option: org.telvara.projects.model.FieldOption,
    objects: List<org.telvara.projects.model.ProjectObject>,
    viewModel: ProjectViewModel,
    columnFieldId: String,
    rowFieldId: String?,
    rowOptions: List<org.telvara.projects.model.FieldOption>,
    borderColorField: String?,
    childrenByParent: Map<String, List<org.telvara.projects.model.ProjectObject>>,
    cardDragState: org.telvara.android.ui.components.dnd.DragState,
    columnDragState: org.telvara.android.ui.components.dnd.DragState,
    onColumnDrop: (draggedId: String, edge: org.telvara.android.ui.components.dnd.DragEdge) -> Unit,
    isDraggable: Boolean = true,
    onObjectClick: (String) -> Unit,
    onRename: ((String) -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    onAddObject: (() -> Unit)? = null,
) {
    // Only real options accept card drops. A drop moves the card into this column through the view
    // model, with position objects.size + 1 (for example 4 when the column holds 3 cards). The
    // unassigned page gets a plain Modifier, so cards cannot be dropped into it.
    val cardDropModifier = if (option.id.isNotBlank()) {
        Modifier.dropTarget(
            cardDragState,
            "column:${option.id}",
            orientation = org.telvara.android.ui.components.dnd.DropOrientation.OnOnly,
            onDrop = { draggedId, _ ->
                viewModel.moveObject(draggedId, columnFieldId, option.id, objects.size + 1)
            },
        )
    } else Modifier

    // Dims the column while it is the one being dragged.
    val isColDragging = isDragging(columnDragState, option.id)
    // Highlights only when a different column is hovering over this header. A column cannot target
    // its own header.
    val colTargetVisible = isDraggable && columnDragState.targetItemId == "header:${option.id}" && columnDragState.draggingItemId != null && columnDragState.draggingItemId != option.id
    val colTargetEdge = columnDragState.targetEdge

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f), MaterialTheme.shapes.medium)
            .then(cardDropModifier)
            .padding(6.dp)
            .alpha(if (isColDragging) 0.6f else 1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Column header — draggable and a drop target for column reordering
        // Only apply drag modifiers when draggable (unassigned page slot is not)
        val headerLabel = if (isDraggable) stringResource(R.string.projects_drag_column) else ""
        // The unassigned page gets neither a drag handle nor a drop target, so it stays at the end
        // and cannot be reordered.
        val headerDragModifier = when {
            isDraggable -> Modifier
                .semantics { contentDescription = headerLabel }
                .draggableItem(columnDragState, option.id)
                .dropTarget(
                    columnDragState,
                    "header:${option.id}",
                    orientation = org.telvara.android.ui.components.dnd.DropOrientation.Horizontal,
                    edges = setOf(org.telvara.android.ui.components.dnd.DragEdge.Start, org.telvara.android.ui.components.dnd.DragEdge.End),
                    onDrop = onColumnDrop,
                )
            else -> Modifier
        }
        // Draws the primary-coloured outline only for Start or End targets, the only edges this
        // header's drop target accepts.
        val edgeBorderModifier = if (colTargetVisible && (colTargetEdge == org.telvara.android.ui.components.dnd.DragEdge.Start || colTargetEdge == org.telvara.android.ui.components.dnd.DragEdge.End)) {
            Modifier.border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
        } else Modifier
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.small)
                .then(headerDragModifier)
                .then(edgeBorderModifier)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            if (option.colour.isNotBlank()) {
                // The colour dot is drawn only when the option has a colour. parseColor shows
                // unparsable values as gray.
                Box(Modifier.size(10.dp).clip(CircleShape).background(parseColor(option.colour)))
                Spacer(Modifier.width(8.dp))
            }
            Text(option.name,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall)
            if (onAddObject != null) {
                IconButton(onClick = onAddObject, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = stringResource(R.string.projects_board_new),
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
            // The menu button appears only when there is a rename or delete action, so the
            // unassigned page has none. The menu and dialog flags are remembered for this column's
            // composition.
            if (onRename != null || onDelete != null) {
                var showMenu by remember { mutableStateOf(false) }
                var showRenameDialog by remember { mutableStateOf(false) }
                Box {
                    IconButton(onClick = { showMenu = true }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.projects_board_column_options), modifier = Modifier.size(16.dp))
                    }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false }
                    ) {
                        if (onRename != null) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.projects_board_rename)) },
                                onClick = { showMenu = false; showRenameDialog = true },
                                leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) }
                            )
                        }
                        if (onDelete != null) {
                            DropdownMenuItem(
                                text = { Text(stringResource(org.telvara.android.R.string.common_delete)) },
                                onClick = { showMenu = false; onDelete() },
                                leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
                            )
                        }
                    }
                }
                if (showRenameDialog && onRename != null) {
                    // The name is remembered inside the if, so each time the dialog opens the
                    // field starts from the option's current name. Confirm is disabled while the
                    // text is blank.
                    var newName by remember { mutableStateOf(option.name) }
                    AlertDialog(
                        onDismissRequest = { showRenameDialog = false },
                        confirmButton = {
                            TextButton(
                                onClick = { onRename(newName); showRenameDialog = false },
                                enabled = newName.isNotBlank()
                            ) { Text(stringResource(R.string.projects_board_rename)) }
                        },
                        dismissButton = {
                            TextButton(onClick = { showRenameDialog = false }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) }
                        },
                        title = { Text(stringResource(R.string.projects_board_rename)) },
                        text = {
                            OutlinedTextField(
                                value = newName,
                                onValueChange = { newName = it },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true
                            )
                        }
                    )
                }
            }
        }
        Spacer(Modifier.height(4.dp))

        // Swimlanes are used only when a row field is set and has at least one option. Otherwise
        // the flat list in the else branch is used.
        if (rowFieldId != null && rowOptions.isNotEmpty()) {
            LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                for (row in rowOptions) {
                    // Uses the same single-or-list matching as the columns, so an object with
                    // several row values appears in several lanes. Keys join the row id and object
                    // id so they stay unique across lanes.
                    val rowObjects = viewModel.sortObjects(objects.filter { obj ->
                        obj.stringValue(rowFieldId) == row.id || obj.listValue(rowFieldId).contains(row.id)
                    })
                    item(key = "header_${row.id}") {
                        RowHeader(row)
                    }
                    val rowItem = BoardColumnItem2(rowObjects, viewModel, borderColorField, childrenByParent, columnFieldId, rowFieldId, cardDragState, rowObjects, option, onObjectClick)
                    items(rowObjects.size, key = { "${row.id}_${rowObjects[it].id}" }) { index ->
                        with(rowItem) { Content(index) }
                    }
                    item(key = "spacer_${row.id}") { Spacer(Modifier.height(4.dp)) }
                }
                // Objects with no row value
                val assignedInRows = rowOptions.flatMap { row ->
                    objects.filter { obj ->
                        obj.stringValue(rowFieldId) == row.id || obj.listValue(rowFieldId).contains(row.id)
                    }
                }.map { it.id }.toSet()
                // Cards whose row value matches no row option are shown after all lanes, sorted
                // the same way. This group is left out when it is empty.
                val unassignedObjects = viewModel.sortObjects(objects.filter { it.id !in assignedInRows })
                if (unassignedObjects.isNotEmpty()) {
                    // This group has only a small spacer, not a labelled header.
                    item(key = "header_unassigned_row") {
                        Spacer(Modifier.height(2.dp))
                    }
                    val unassignedItem = BoardColumnItem(unassignedObjects, viewModel, borderColorField, childrenByParent, columnFieldId, rowFieldId, cardDragState, unassignedObjects, option, onObjectClick)
                    items(unassignedObjects.size, key = { unassignedObjects[it].id }) { index ->
                        with(unassignedItem) { Content(index) }
                    }
                }
            }
        } else {
            // Without swimlanes, all of the column's cards are sorted once and shown in one list
            // that takes the rest of the height.
            val sortedObjects = viewModel.sortObjects(objects)
            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // The invisible double-tap layer is placed before the list in the Box, so the list
                // draws above it. Only taps on empty space below the cards reach it. A single tap
                // does nothing, and indication is null, so no ripple shows.
                if (onAddObject != null) {
                    val addInteractionSource = remember { MutableInteractionSource() }
                    // Double-tapping the empty column area adds a new object
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .combinedClickable(
                                interactionSource = addInteractionSource,
                                indication = null,
                                onDoubleClick = onAddObject,
                                onClick = {},
                            )
                    )
                }
                LazyColumn(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    val item = BoardColumnItem2(sortedObjects, viewModel, borderColorField, childrenByParent, columnFieldId, rowFieldId, cardDragState, sortedObjects, option, onObjectClick)
                    items(sortedObjects.size, key = { sortedObjects[it].id }) { index ->
                        with(item) { Content(index) }
                    }
                }
            }
        }
    }
}

/**
 * Accepts a colour string with or without '#' that has 3, 6 or 8 characters. Three characters are
 * widened by doubling each one, so "f0a" becomes "ff00aa". Eight digits are read by Android's
 * parser as alpha then RGB. Any other length, or any string the parser throws on, gives
 * Color.Gray.
 */
fun parseColor(hex: String): Color {
    return try {
        val clean = hex.removePrefix("#")
        val normalized = when (clean.length) {
            3 -> clean.map { "$it$it" }.joinToString("")
            6, 8 -> clean
            else -> return Color.Gray
        }
        // android.graphics.Color.parseColor returns an ARGB Int, which the Compose Color(Int)
        // constructor reads directly.
        Color(android.graphics.Color.parseColor("#$normalized"))
    } catch (_: Exception) {
        Color.Gray
    }
}

/** A swimlane's label above its cards. */
@Composable
private fun LazyItemScope.RowHeader(row: org.telvara.projects.model.FieldOption) {
    with(BoardColumnRowLabel(row)) { Content() }
}
