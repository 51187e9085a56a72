/*
 * Draws one row of a project's object tree and its two popups. Indent, chevron and expansion come
 * from the TreeNode the caller builds. The prefix, titles and card-field values are read from the
 * ProjectViewModel during composition. Drag and drop is active only when both a DragState and
 * onDrop are given; the row is then both draggable and a drop target and marks itself while it is
 * the current target. Moving through the menu opens a dialog of allowed parents and reports the
 * choice through onReparent, with an empty id for the root level.
 */
package org.telvara.projects.ui.tree

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import org.telvara.projects.R
import org.telvara.projects.model.ProjectObject
import org.telvara.projects.ui.project.ProjectViewModel
import org.telvara.android.R as CommonR

/**
 * depth sets the indent at 24 dp per level; hasChildren chooses between the expand button and a
 * blank spacer, and isExpanded picks the icon.
 */
data class TreeNode(
    val obj: ProjectObject,
    val depth: Int,
    val hasChildren: Boolean,
    val isExpanded: Boolean,
)

/**
 * One object of the tree, indented by depth: a PREFIX-N badge, its title and card fields, and a
 * menu to move it under another parent or delete it. Dropping on its top or bottom edge places the
 * dragged row beside it; dropping on it makes the dragged row its child.
 */
@Composable
fun TreeRow(
    node: TreeNode,
    viewModel: ProjectViewModel,
    onToggleExpand: () -> Unit,
    onObjectClick: () -> Unit,
    onDelete: () -> Unit,
    onReparent: ((String) -> Unit)? = null,
    dragState: DragState? = null,
    onDrop: ((String, DragEdge) -> Unit)? = null,
) {
    /**
     * Menu and move-dialog flags live in the row, so each row opens and closes its own popups.
     */
    var showMenu by remember { mutableStateOf(false) }
    var showReparent by remember { mutableStateOf(false) }
    val obj = node.obj
    /**
     * Read from the current state value; missing project details give an empty prefix, which
     * switches the badge to the "#N" form.
     */
    val prefix = viewModel.uiState.value.projectDetails?.project?.prefix.orEmpty()
    /**
     * For each card field of the object's class, blank values are dropped. A value shows as the
     * name of the option whose id matches it, else the name of the person with that id, else the
     * raw value. Example: value "p7" with no matching option but a person with id p7 shows that
     * person's name.
     */
    val fields = viewModel.getCardFields(obj.objectClass).mapNotNull { field ->
        val value = obj.stringValue(field.id).takeIf { it.isNotBlank() } ?: return@mapNotNull null
        viewModel.getAllOptionsForField(field.id).firstOrNull { it.id == value }?.name
            ?: viewModel.uiState.value.people.firstOrNull { it.id == value }?.name ?: value
    }
    /**
     * The row is marked only when it is the current target and a row other than itself is being
     * dragged.
     */
    val isTarget = dragState != null && dragState.targetItemId == obj.id && dragState.draggingItemId.let { it != null && it != obj.id }
    val dragLabel = stringResource(R.string.projects_drag_row)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (dragState != null && onDrop != null) {
                    Modifier
                        .semantics { contentDescription = dragLabel }
                        .draggableItem(dragState, obj.id)
                        .dropTarget(
                            dragState = dragState,
                            itemId = obj.id,
                            orientation = DropOrientation.Vertical,
                            edges = setOf(DragEdge.Top, DragEdge.Bottom, DragEdge.On),
                            canDrop = { sourceId, _ -> sourceId != obj.id && obj.id !in viewModel.collectDescendants(sourceId) },
                            onDrop = onDrop,
                        )
                } else Modifier,
            )
            .then(
                when {
                    !isTarget -> Modifier
                    // A drop on the row, which nests the dragged row, gets a border and a tinted
                    // fill; a top or bottom edge gets only the border, so nesting and placing
                    // beside look different.
                    dragState?.targetEdge == DragEdge.On -> Modifier
                        .border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.08f))
                    else -> Modifier.border(2.dp, MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
                },
            )
            .clickable(onClick = onObjectClick)
            .padding(start = 4.dp + (node.depth * 24).dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (node.hasChildren) {
            IconButton(onClick = onToggleExpand, modifier = Modifier.size(28.dp)) {
                Icon(
                    if (node.isExpanded) Icons.Filled.ExpandMore else Icons.Filled.ChevronRight,
                    contentDescription = stringResource(if (node.isExpanded) R.string.projects_tree_collapse else R.string.projects_tree_expand),
                )
            }
        } else {
            // The spacer matches the 28 dp button, so titles line up whether or not a row has
            // children.
            Spacer(Modifier.width(28.dp))
        }
        Spacer(Modifier.width(4.dp))
        Text(
            if (prefix.isNotBlank()) "$prefix-${obj.number}" else "#${obj.number}",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(viewModel.objectTitle(obj), fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (fields.isNotEmpty()) {
                // All field values share one line joined by a middle dot and are cut with an
                // ellipsis when too long.
                Text(
                    fields.joinToString("  ·  "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Box {
            IconButton(onClick = { showMenu = true }, modifier = Modifier.size(28.dp)) {
                Icon(Icons.Filled.MoreVert, contentDescription = stringResource(CommonR.string.common_more_options))
            }
            DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                // The move entry appears only when a reparent callback is given; delete is always
                // offered.
                if (onReparent != null) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.projects_tree_move_to_parent)) },
                        onClick = {
                            showMenu = false
                            showReparent = true
                        },
                    )
                }
                DropdownMenuItem(
                    text = { Text(stringResource(CommonR.string.common_delete), color = MaterialTheme.colorScheme.error) },
                    onClick = {
                        showMenu = false
                        onDelete()
                    },
                )
            }
        }
    }

    if (showReparent && onReparent != null) {
        // Neither the row itself nor anything below it may become its parent.
        val excluded = viewModel.collectDescendants(obj.id) + obj.id
        // Candidates come from all of the project's objects, not only the visible rows. The row's
        // current parent is not excluded, so it can be picked again.
        val parents = viewModel.uiState.value.objects.filter { it.id !in excluded }
        // Reports the chosen id first, then closes the dialog.
        val choose: (String) -> Unit = {
            onReparent(it)
            showReparent = false
        }
        // The confirm button is empty: tapping an entry is the confirmation.
        AlertDialog(
            onDismissRequest = { showReparent = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showReparent = false }) { Text(stringResource(CommonR.string.common_cancel)) } },
            title = { Text(stringResource(R.string.projects_tree_move_to_parent)) },
            text = {
                LazyColumn {
                    item {
                        Text(
                            stringResource(R.string.projects_tree_root_level),
                            Modifier.fillMaxWidth().clickable { choose("") }.padding(vertical = 8.dp),
                        )
                    }
                    // Keyed by object id so entries keep their identity as the list changes.
                    items(parents, key = { it.id }) { parent ->
                        Text(viewModel.objectTitle(parent), Modifier.fillMaxWidth().clickable { choose(parent.id) }.padding(vertical = 8.dp))
                    }
                }
            },
        )
    }
}
