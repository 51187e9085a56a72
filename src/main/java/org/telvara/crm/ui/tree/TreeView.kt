/*
 * Renders CRM objects as an indented, collapsible tree in a lazy list and turns drag-and-drop onto
 * rows into view-model calls. On each composition it groups objects by parent id, picks the roots
 * and flattens the visible part depth-first into TreeNode rows. The expanded-state map is kept
 * across recompositions; the flattening reads it and each row's toggle writes it. Drops go through
 * handleTreeDrop, which ignores drops onto the dragged object itself or onto its descendants
 * before it re-parents or reorders.
 */
package org.telvara.crm.ui.tree

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.dnd.DragEdge
import org.telvara.android.ui.components.dnd.rememberDragState
import org.telvara.crm.R
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.CrmView
import org.telvara.crm.ui.crm.CrmViewModel

@Composable
fun TreeView(
    objects: List<CrmObject>,
    view: CrmView?,
    viewModel: CrmViewModel,
    onObjectClick: (String) -> Unit,
) {
    // Keyed by object id; a missing entry counts as expanded, here and in flattenTree, so a row's
    // first toggle collapses it.
    val expandedState = remember { mutableStateMapOf<String, Boolean>() }
    val dragState = rememberDragState()

    if (objects.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                stringResource(R.string.crm_tree_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        return
    }

    // Children keep their input order; objects with a blank parent are grouped under their own
    // empty or blank key.
    val childrenMap = mutableMapOf<String, MutableList<CrmObject>>()
    for (obj in objects) {
        childrenMap.getOrPut(obj.parent) { mutableListOf() }.add(obj)
    }

    // Roots are objects without a parent or whose parent is not in the list
    val rootNodes = objects.filter { it.parent.isBlank() || objects.none { other -> other.id == it.parent } }
    val flatNodes = flattenTree(childrenMap, expandedState, rootNodes, 0)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Ids serve as lazy-list keys, and the list requires them to be unique.
        items(flatNodes, key = { it.obj.id }) { node ->
            TreeRow(
                node = node,
                viewModel = viewModel,
                onToggleExpand = { expandedState[node.obj.id] = !(expandedState[node.obj.id] ?: true) },
                onClick = { onObjectClick(node.obj.id) },
                onDelete = { viewModel.deleteObject(node.obj.id) },
                onReparent = { parentId -> viewModel.reparentObject(node.obj.id, parentId) },
                dragState = dragState,
                onDrop = { sourceId, edge -> handleTreeDrop(sourceId, node, edge, viewModel) },
            )
        }
    }
}

/**
 * Walks depth-first, so each object is followed by its visible subtree: root A with child B and
 * grandchild C gives rows A at depth 0, B at 1 and C at 2.
 */
private fun flattenTree(
    childrenMap: Map<String, List<CrmObject>>,
    expandedState: SnapshotStateMap<String, Boolean>,
    nodes: List<CrmObject>,
    depth: Int,
): List<TreeNode> {
    val result = mutableListOf<TreeNode>()
    for (obj in nodes) {
        val children = childrenMap[obj.id] ?: emptyList()
        val expanded = expandedState[obj.id] ?: true
        result.add(TreeNode(obj = obj, depth = depth, hasChildren = children.isNotEmpty(), isExpanded = expanded))
        // A collapsed node still gets its own row and its child flag, but none of its subtree is
        // added.
        if (expanded && children.isNotEmpty()) {
            result.addAll(flattenTree(childrenMap, expandedState, children, depth + 1))
        }
    }
    return result
}

private fun handleTreeDrop(sourceId: String, targetNode: TreeNode, edge: DragEdge, viewModel: CrmViewModel) {
    if (sourceId == targetNode.obj.id) return

    // Cycle detection: don't allow dropping onto a descendant of the source
    val descendants = viewModel.collectDescendants(sourceId)
    if (descendants.contains(targetNode.obj.id)) {
        return // Would create a cycle
    }

    // Reads the current state rather than the list passed to TreeView, so ranks and parents are
    // the latest held by the view model.
    val state = viewModel.uiState.value
    val sourceObj = state.objects.find { it.id == sourceId } ?: return

    when (edge) {
        DragEdge.On -> {
            // Re-parent: drop onto a node makes it a child
            if (sourceObj.parent != targetNode.obj.id) {
                viewModel.reparentObject(sourceId, targetNode.obj.id)
            }
        }
        DragEdge.Top, DragEdge.Bottom -> {
            // Reorder among siblings
            val targetParent = targetNode.obj.parent
            if (sourceObj.parent != targetParent) {
                // Different parent: re-parent to target's parent
                viewModel.reparentObject(sourceId, targetParent)
                return
            }
            if (targetParent.isBlank()) return

            // The dragged object is left out of the siblings, so indexes count positions without
            // it; a target at sorted index 2 gives 3 for Top and 4 for Bottom.
            val siblings = state.objects
                .filter { it.parent == targetParent && it.id != sourceId }
                .sortedBy { it.rank }
            val targetIdx = siblings.indexOfFirst { it.id == targetNode.obj.id }
            if (targetIdx < 0) return
            val insertIdx = if (edge == DragEdge.Top) targetIdx + 1 else targetIdx + 2

            viewModel.moveObject(
                sourceId,
                "",
                null,
                insertIdx,
                parent = targetParent,
            )
        }
        else -> {}
    }
}
