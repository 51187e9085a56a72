/*
 * Renders a kanban-style board of CRM objects inside a paged, zoomable container, with one page
 * per option of the view's column field and a trailing page for objects that match no option.
 * BoardView sets aside objects whose parent is in the list and uses them only for child counts. It
 * buckets the remaining top-level objects by column value, keeps a column order that can be
 * reordered locally, and connects each page's callbacks to the view model for moving cards,
 * reordering, renaming, deleting and creating. BoardColumn draws a single page: a header that can
 * be dragged, with a menu and a quick-add button, followed by either swim lanes grouped by the row
 * field or one flat sorted list of cards. Every page shares two drag states, one for cards and one
 * for column headers.
 */
package org.telvara.crm.ui.board

import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import org.telvara.android.ui.components.dnd.DragEdge
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.android.ui.components.dnd.DropOrientation
import org.telvara.android.ui.components.dnd.draggableItem
import org.telvara.android.ui.components.dnd.dropTarget
import org.telvara.android.ui.components.dnd.isDragging
import org.telvara.android.ui.components.dnd.rememberDragState
import org.telvara.crm.R
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.CrmView
import org.telvara.crm.model.FieldOption
import org.telvara.crm.ui.crm.CrmViewModel

/**
 * Shows a centred message and returns early when the view is null, has a blank column field, or
 * that field has no options. Otherwise it builds one page per option. When onCreateObject is null,
 * no page offers quick-add or double-click creation.
 */
@Composable
fun BoardView(
    objects: List<CrmObject>,
    view: CrmView?,
    viewModel: CrmViewModel,
    onObjectClick: (String) -> Unit,
    onCreateObject: ((classId: String, parent: String, fields: Map<String, String>) -> Unit)? = null,
) {
    // A null view or a blank column field id leaves nothing to group by, so the message replaces
    // the board.
    if (view == null || view.columns.isBlank()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.crm_board_no_columns),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        return
    }

    val columns = view.columns
    val allOptions = viewModel.getAllOptionsForField(columns)
    // Blank row and border field ids become null, so the code below uses null to mean "not
    // configured". When no row field is set, rowOptions stays empty.
    val rows = view.rows.takeIf { it.isNotBlank() }
    val rowOptions = rows?.let { viewModel.getAllOptionsForField(it) } ?: emptyList()
    val border = view.border.takeIf { it.isNotBlank() }

    // Separate children (items that have a parent) from top-level objects
    val children = remember(objects) {
        // A child is grouped only when its parent id appears in the current list. An object whose
        // parent is absent counts as top-level in the filter below. The map is keyed by parent id
        // and is recomputed only when objects changes.
        val objectIds = objects.map { it.id }.toSet()
        objects
            .filter { it.parent.isNotBlank() && it.parent in objectIds }
            .groupBy { it.parent }
    }
    // An object is top-level when it has no parent or its parent is not in the list. When
    // view.classes is non-empty, its class must also be listed. Children are not filtered by
    // class, so the child counts include objects of any class.
    val topLevelObjects = objects.filter { obj ->
        (obj.parent.isBlank() || obj.parent !in objects.map { it.id }.toSet()) &&
            (view.classes.isEmpty() || obj.objectClass in view.classes)
    }

    // With no options on the column field there are no pages to draw, so a message is shown in
    // place of the board.
    if (allOptions.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.crm_board_no_options),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        return
    }

    // Group top-level objects by column field value
    val columnData = allOptions.associate { opt ->
        opt.id to topLevelObjects.filter { obj ->
            obj.stringValue(columns) == opt.id || opt.id in obj.listValue(columns)
        }
    }

    // Objects not in any column option
    val allAssigned = columnData.values.flatten().map { it.id }.toSet()
    // An object whose list value holds several option ids lands in several columns. For example,
    // list value [a, b] puts it in both column a and column b, and it is not unassigned. Only
    // objects that match no option, by single or list value, fall into this list.
    val unassigned = topLevelObjects.filter { it.id !in allAssigned }

    val unassignedLabel = stringResource(R.string.crm_board_unassigned)
    // Cards and column headers use separate drag states, so dragging a card never registers as a
    // column reorder and the reverse. Both states go to the board and to every column.
    val cardDragState = rememberDragState()
    val columnDragState = rememberDragState()

    // Local mutable column order (reset when the option set changes)
    val columnOrder = remember(allOptions.joinToString(",") { it.id }) {
        // The remember key is the comma-joined option ids. Adding, removing or reordering options
        // in the view model therefore rebuilds this list from allOptions. Between such changes, a
        // reorder is held only in this local list.
        mutableStateListOf<String>().also { it.addAll(allOptions.map { opt -> opt.id }) }
    }
    val optionsById = allOptions.associateBy { it.id }
    // Maps ids back to options in display order. An id with no matching option is dropped.
    val orderedOptions = columnOrder.mapNotNull { id -> optionsById[id] }

    val columnOptions = remember(orderedOptions, unassigned, unassignedLabel) {
        buildList {
            addAll(orderedOptions)
            // The unassigned page is a synthetic option with a blank id, appended last and only
            // when unassigned objects exist. BoardColumn and the callbacks below test for the
            // blank id to turn off card drops, dragging, rename, delete and create on that page.
            if (unassigned.isNotEmpty()) add(FieldOption("", unassignedLabel, ""))
        }
    }

    // The page count equals columnOptions.size, and the content lambda receives the index of the
    // page to draw.
    PagedZoomableBoard(pageCount = columnOptions.size, cardDragState = cardDragState, columnDragState = columnDragState) { pageIndex ->
        val option = columnOptions[pageIndex]
        // The blank-id page shows the unassigned objects. A real option with no entry in
        // columnData gets an empty list.
        val pageObjects = if (option.id.isBlank()) unassigned else columnData[option.id] ?: emptyList()
        val isUnassigned = option.id.isBlank()
        BoardColumn(
            option = option,
            objects = pageObjects,
            viewModel = viewModel,
            columnField = columns,
            rowField = rows,
            rowOptions = rowOptions,
            borderField = border,
            children = children,
            cardDragState = cardDragState,
            columnDragState = columnDragState,
            onColumnDrop = if (isUnassigned) {
                { _, _ -> }
            } else {
                { draggedId, edge ->
                    val draggedIdx = columnOrder.indexOf(draggedId)
                    val targetIdx = columnOrder.indexOf(option.id)
                    // The drop is ignored when either id is missing from columnOrder, as for the
                    // unassigned page, or when a column is dropped onto itself.
                    if (draggedIdx >= 0 && targetIdx >= 0 && draggedIdx != targetIdx) {
                        val effectiveTargetIdx = if (edge == DragEdge.End) targetIdx + 1 else targetIdx
                        // Removing the dragged id first shifts every later index down by one, so
                        // the insert position drops by one when the dragged column sat before the
                        // target. For [a,b,c,d], dragging a onto the End edge of c gives target 2,
                        // effective 3, insert 2, and the result is [b,c,a,d]. Dragging d onto the
                        // Start edge of b gives effective 1, no shift, and the result is
                        // [a,d,b,c].
                        val insertIdx = if (draggedIdx < effectiveTargetIdx) effectiveTargetIdx - 1 else effectiveTargetIdx
                        columnOrder.removeAt(draggedIdx)
                        // coerceIn keeps the insert index within 0..size after the removal.
                        // Dropping on the End edge of the last column gives an index equal to
                        // size, which appends.
                        columnOrder.add(insertIdx.coerceIn(0, columnOrder.size), draggedId)
                        // The full new order is sent only after the local list has changed, so the
                        // page order updates at once.
                        viewModel.reorderColumnOptions(columns, columnOrder.toList())
                    }
                }
            },
            isColumnDraggable = !isUnassigned,
            onObjectClick = onObjectClick,
            onRename = if (isUnassigned) null else { { name -> viewModel.renameColumnOption(columns, option.id, name) } },
            onDelete = if (isUnassigned) null else { { viewModel.deleteColumnOption(columns, option.id) } },
            onCreate = if (onCreateObject != null && !isUnassigned) {
                {
                    // The class for the new object is the view's first class, otherwise the first
                    // class in the current details state, otherwise blank, which cancels creation.
                    // uiState is read when the user taps, not during composition.
                    val detailsState = viewModel.uiState.value.crmDetails
                    val classId = view.classes.firstOrNull()
                        ?: detailsState?.classes?.firstOrNull()?.id
                        ?: ""
                    if (classId.isNotBlank()) {
                        // The new object gets an empty parent and has the column field preset to
                        // this page's option, so it belongs to this column.
                        onCreateObject(classId, "", mapOf(columns to option.id))
                    }
                }
            } else null,
        )
    }
}

/**
 * Draws one page. A blank option.id marks the synthetic unassigned page: it gets no card drop
 * target, and its cards get no drag state. Drop target ids carry the "column:" and "header:"
 * prefixes, so they differ from card ids and from the column's own draggable id, which is the bare
 * option id.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun BoardColumn(
    option: FieldOption,
    objects: List<CrmObject>,
    viewModel: CrmViewModel,
    columnField: String,
    rowField: String?,
    rowOptions: List<FieldOption>,
    borderField: String?,
    children: Map<String, List<CrmObject>>,
    cardDragState: DragState,
    columnDragState: DragState,
    onColumnDrop: (draggedId: String, edge: DragEdge) -> Unit,
    isColumnDraggable: Boolean = true,
    onObjectClick: (String) -> Unit,
    onRename: ((String) -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    onCreate: (() -> Unit)? = null,
) {
    val targetId = "column:${option.id}"

    // The whole column area is a card drop target with no edges (OnOnly). A dropped card is moved
    // to this option with index objects.size + 1; for a column holding 3 cards that is 4. The
    // unassigned page gets a plain Modifier, so cards can't be dropped onto it.
    val dropModifier = if (option.id.isNotBlank()) {
        Modifier.dropTarget(
            dragState = cardDragState,
            itemId = targetId,
            orientation = DropOrientation.OnOnly,
            onDrop = { itemId, _ ->
                val newIndex = objects.size + 1
                viewModel.moveObject(itemId, columnField, option.id, newIndex)
            },
        )
    } else {
        Modifier
    }

    // A column is dimmed to 0.6 alpha while it is being dragged.
    val isBeingDragged = columnDragState.isDragging(option.id)
    // The outline shows only on the header under the pointer, and only while a different column is
    // being dragged. Hovering a column over its own header draws nothing.
    val isColumnTarget = isColumnDraggable && columnDragState.targetItemId == "header:${option.id}"
        && columnDragState.draggingItemId != null && columnDragState.draggingItemId != option.id
    val columnEdge = columnDragState.targetEdge

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                shape = MaterialTheme.shapes.medium,
            )
            .then(dropModifier)
            .padding(6.dp)
            .alpha(if (isBeingDragged) 0.6f else 1f),
    ) {
        // Column header — drag handle for column reorder
        val colDragDesc = if (isColumnDraggable) stringResource(R.string.crm_drag_column) else ""
        // The header is both the drag handle and a horizontal drop target that accepts the Start
        // and End edges. The edge where a column lands goes straight to onColumnDrop, which
        // decides whether to insert before or after.
        val headerDragModifier = if (isColumnDraggable) {
            Modifier
                .semantics { contentDescription = colDragDesc }
                .draggableItem(columnDragState, option.id)
                .dropTarget(
                    dragState = columnDragState,
                    itemId = "header:${option.id}",
                    orientation = DropOrientation.Horizontal,
                    setOf(DragEdge.Start, DragEdge.End),
                    onDrop = { draggedId, edge -> onColumnDrop(draggedId, edge) },
                )
        } else {
            Modifier
        }
        // Either edge draws the same full outline. Any other edge value leaves the header
        // unmarked.
        val columnEdgeModifier = if (isColumnTarget) {
            when (columnEdge) {
                DragEdge.Start, DragEdge.End -> Modifier
                    .border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
                else -> Modifier
            }
        } else {
            Modifier
        }
        // Clipping comes before the background, so the header tint is rounded. The border carries
        // its own shape and is applied after the drag modifiers.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.small)
                .then(headerDragModifier)
                .then(columnEdgeModifier)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Colour swatch
            if (option.colour.isNotBlank()) {
                // The swatch appears only for a non-blank colour. A colour that parseColor can't
                // read shows as grey.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(parseColor(option.colour)),
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(
                text = option.name,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f),
            )
            // Quick-add button
            if (onCreate != null) {
                // Quick-add appears only when onCreate is non-null, which requires a real option
                // and a supplied creation callback.
                androidx.compose.material3.IconButton(
                    onClick = onCreate,
                    modifier = Modifier.size(32.dp),
                ) {
                    androidx.compose.material3.Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = androidx.compose.ui.res.stringResource(R.string.crm_add_item),
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            // Column options overflow menu
            if (onRename != null || onDelete != null) {
                // The menu and dialog flags are remembered per header, so opening one column's
                // menu leaves the others closed.
                var showMenu by remember { mutableStateOf(false) }
                var showRenameDialog by remember { mutableStateOf(false) }
                androidx.compose.foundation.layout.Box {
                    androidx.compose.material3.IconButton(
                        onClick = { showMenu = true },
                        modifier = Modifier.size(32.dp),
                    ) {
                        androidx.compose.material3.Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The menu sits in the same Box as the overflow button, so it opens anchored
                    // to that button.
                    androidx.compose.material3.DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false },
                    ) {
                        if (onRename != null) {
                            androidx.compose.material3.DropdownMenuItem(
                                text = {
                                    Text(
                                        androidx.compose.ui.res.stringResource(
                                            org.telvara.crm.R.string.crm_rename_option,
                                        ),
                                    )
                                },
                                onClick = { showMenu = false; showRenameDialog = true },
                                leadingIcon = {
                                    androidx.compose.material3.Icon(
                                        imageVector = Icons.Default.Edit,
                                        contentDescription = null,
                                    )
                                },
                            )
                        }
                        // Delete calls onDelete as soon as the item is tapped; no confirmation
                        // step runs here.
                        if (onDelete != null) {
                            androidx.compose.material3.DropdownMenuItem(
                                text = {
                                    Text(
                                        androidx.compose.ui.res.stringResource(
                                            org.telvara.crm.R.string.crm_delete_option,
                                        ),
                                        color = MaterialTheme.colorScheme.error,
                                    )
                                },
                                onClick = { showMenu = false; onDelete() },
                                leadingIcon = {
                                    androidx.compose.material3.Icon(
                                        imageVector = Icons.Default.Delete,
                                        contentDescription = null,
                                        tint = MaterialTheme.colorScheme.error,
                                    )
                                },
                            )
                        }
                    }
                }
                // newName is remembered inside this conditional, so it is discarded when the
                // dialog closes and starts again from option.name each time the dialog opens. Save
                // is disabled for blank names and calls onRename before closing.
                if (showRenameDialog && onRename != null) {
                    var newName by remember { mutableStateOf(option.name) }
                    androidx.compose.material3.AlertDialog(
                        onDismissRequest = { showRenameDialog = false },
                        confirmButton = {
                            androidx.compose.material3.TextButton(
                                onClick = { onRename(newName); showRenameDialog = false },
                                enabled = newName.isNotBlank(),
                            ) { Text(androidx.compose.ui.res.stringResource(org.telvara.crm.R.string.crm_save)) }
                        },
                        dismissButton = {
                            androidx.compose.material3.TextButton(
                                onClick = { showRenameDialog = false },
                            ) { Text(androidx.compose.ui.res.stringResource(org.telvara.android.R.string.common_cancel)) }
                        },
                        title = { Text(androidx.compose.ui.res.stringResource(org.telvara.crm.R.string.crm_rename_option)) },
                        text = {
                            androidx.compose.material3.OutlinedTextField(
                                value = newName,
                                onValueChange = { newName = it },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                            )
                        },
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Swim lanes are used only when a row field is set and has at least one option. Otherwise
        // the column shows a flat list.
        if (rowField != null && rowOptions.isNotEmpty()) {
            // Swim lane mode
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                for (rowOpt in rowOptions) {
                    // Lane membership uses the same single-or-list match as the columns. An object
                    // whose list value names several row options therefore appears in each
                    // matching lane.
                    val rowObjects = viewModel.sortObjects(
                        objects.filter { obj ->
                            obj.stringValue(rowField) == rowOpt.id || rowOpt.id in obj.listValue(rowField)
                        },
                    )

                    // Lane header and spacer keys are prefixed with the row id, so they stay
                    // distinct from each other and from card keys.
                    item(key = "header_${rowOpt.id}") {
                        Text(
                            text = rowOpt.name,
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(vertical = 4.dp),
                        )
                    }

                    // Card keys pair the row id with the object id. An object repeated across
                    // lanes would otherwise produce duplicate keys, which LazyColumn does not
                    // allow.
                    itemsIndexed(
                        items = rowObjects,
                        key = { _, obj -> rowOpt.id to obj.id },
                    ) { index, obj ->
                        val taskCount = children[obj.id]?.size ?: 0
                        // A child counts as completed when its "status" value matches an option
                        // whose category is "closed". Missing options or an unknown status count
                        // as not completed. For example, 3 children with one closed give 1 of 3.
                        // taskCount counts every child.
                        val completedCount = children[obj.id]?.count { child ->
                            val statusOpt = viewModel.getAllOptionsForField("status")?.find { it.id == child.stringValue("status") }
                            statusOpt?.category == "closed"
                        } ?: 0

                        // On the unassigned page the drag state is null, so its cards can't be
                        // dragged. index and siblings refer to the sorted lane list.
                        BoardCard(
                            obj = obj,
                            viewModel = viewModel,
                            childrenByParent = children,
                            columnFieldId = columnField,
                            borderFieldId = borderField,
                            rowFieldId = rowField,
                            taskCount = taskCount,
                            completedTaskCount = completedCount,
                            dragState = cardDragState.takeIf { option.id.isNotBlank() },
                            index = index,
                            siblings = rowObjects,
                            isFailed = viewModel.isFailedCreate(obj.id),
                            onClick = { onObjectClick(obj.id) },
                        )
                    }

                    // Adds space after each lane's cards to separate it from the next lane header.
                    item(key = "spacer_${rowOpt.id}") {
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }

                // Unassigned row
                val assignedRowIds = rowOptions.flatMap { rowOpt ->
                    objects.filter { it.stringValue(rowField) == rowOpt.id || rowOpt.id in it.listValue(rowField) }.map { it.id }
                }.toSet()
                // Objects that match none of the row options form a trailing lane, shown only when
                // it is non-empty. Its card keys are plain object ids, which can't equal the pair
                // keys used in the lanes.
                val unassignedRow = viewModel.sortObjects(objects.filter { it.id !in assignedRowIds })

                if (unassignedRow.isNotEmpty()) {
                    item(key = "header_unassigned_row") {
                        Text(
                            text = androidx.compose.ui.res.stringResource(org.telvara.crm.R.string.crm_board_unassigned),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(vertical = 4.dp),
                        )
                    }
                    itemsIndexed(
                        items = unassignedRow,
                        key = { _, obj -> obj.id },
                    ) { index, obj ->
                        val taskCount = children[obj.id]?.size ?: 0
                        // Same completed-child rule as in the lanes: a child counts only when its
                        // status option has category "closed".
                        val completedCount = children[obj.id]?.count { child ->
                            val statusOpt = viewModel.getAllOptionsForField("status")?.find { it.id == child.stringValue("status") }
                            statusOpt?.category == "closed"
                        } ?: 0

                        BoardCard(
                            obj = obj,
                            viewModel = viewModel,
                            childrenByParent = children,
                            columnFieldId = columnField,
                            borderFieldId = borderField,
                            rowFieldId = rowField,
                            taskCount = taskCount,
                            completedTaskCount = completedCount,
                            dragState = cardDragState.takeIf { option.id.isNotBlank() },
                            index = index,
                            siblings = unassignedRow,
                            isFailed = viewModel.isFailedCreate(obj.id),
                            onClick = { onObjectClick(obj.id) },
                        )
                    }
                }
            }
        } else {
            // Simple mode (no rows)
            val sortedObjects = viewModel.sortObjects(objects)
            // Wrap column body: empty area (double-click to create), and item list.
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                // This double-click target fills the Box beneath the list. Touches that the list
                // and its cards don't consume reach it, such as taps in the empty space below the
                // last card. indication is null, so there is no ripple, and onClick is a no-op
                // because combinedClickable requires one.
                if (onCreate != null) {
                    val bgInteraction = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .combinedClickable(
                                interactionSource = bgInteraction,
                                indication = null,
                                onDoubleClick = onCreate,
                                onClick = {},
                            ),
                    )
                }
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // In flat mode each object appears once per column, so the object id alone is
                    // a unique key.
                    itemsIndexed(
                        items = sortedObjects,
                        key = { _, obj -> obj.id },
                    ) { index, obj ->
                        val taskCount = children[obj.id]?.size ?: 0
                        val completedCount = children[obj.id]?.count { child ->
                            val statusOpt = viewModel.getAllOptionsForField("status")?.find { it.id == child.stringValue("status") }
                            statusOpt?.category == "closed"
                        } ?: 0

                        BoardCard(
                            obj = obj,
                            viewModel = viewModel,
                            childrenByParent = children,
                            columnFieldId = columnField,
                            borderFieldId = borderField,
                            rowFieldId = rowField,
                            taskCount = taskCount,
                            completedTaskCount = completedCount,
                            dragState = cardDragState.takeIf { option.id.isNotBlank() },
                            index = index,
                            siblings = sortedObjects,
                            isFailed = viewModel.isFailedCreate(obj.id),
                            onClick = { onObjectClick(obj.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Accepts an optional leading "#" followed by 3, 6 or 8 hex digits. Each 3-digit shorthand
 * character is doubled, so "#abc" becomes "#aabbcc". Eight digits are passed to
 * android.graphics.Color.parseColor, which reads the first two as alpha. Any other length gives
 * grey.
 */
internal fun parseColor(hex: String): Color {
    return try {
        val cleaned = hex.removePrefix("#")
        when (cleaned.length) {
            3 -> {
                val r = cleaned[0]; val g = cleaned[1]; val b = cleaned[2]
                Color(android.graphics.Color.parseColor("#$r$r$g$g$b$b"))
            }
            6 -> Color(android.graphics.Color.parseColor("#$cleaned"))
            8 -> Color(android.graphics.Color.parseColor("#$cleaned"))
            else -> Color.Gray
        }
    } catch (_: Exception) {
        // Non-hex characters make android.graphics.Color.parseColor throw
        // IllegalArgumentException. It is caught here, so a bad colour string shows as grey and
        // never crashes.
        Color.Gray
    }
}
