/*
 * Renders project objects as an indented, collapsible tree in a lazy list, with drag-and-drop to
 * reparent or reorder them. TreeView groups objects by parent id, picks the roots and flattens the
 * visible nodes depth-first through flattenTree. Expansion is read from a map that is remembered
 * across recompositions. Each row's drop goes to handleTreeDrop, which rejects self and cycle
 * drops before calling the view model's reparentObject or moveObject.
 */
package org.telvara.projects.ui.tree

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.dnd.DragEdge
import org.telvara.android.ui.components.dnd.rememberDragState
import org.telvara.projects.R
import org.telvara.projects.model.ProjectObject
import org.telvara.projects.model.ProjectView
import org.telvara.projects.ui.project.ProjectViewModel

@Composable
fun TreeView(
    objects: List<ProjectObject>,
    view: ProjectView?,
    viewModel: ProjectViewModel,
    onObjectClick: (String) -> Unit,
) {
    // Keyed by object id, and a missing entry counts as expanded, so the first toggle on a node
    // stores false and collapses it.
    val expandedState = remember { mutableStateMapOf<String, Boolean>() }
    val dragState = rememberDragState()

    if (objects.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.projects_tree_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        return
    }

    // Objects with a blank parent are grouped under the blank key; an object whose parent id is
    // absent from the list also becomes a root below.
    val childrenByParent = objects.groupBy { it.parent }

    // Roots: objects without a parent or whose parent is not in the list
    val roots = objects.filter { obj ->
        obj.parent.isBlank() || objects.none { it.id == obj.parent }
    }

    // Roots start at depth 0, and each level below them adds one.
    val flatNodes = flattenTree(childrenByParent, expandedState, roots, 0)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Rows are keyed by object id, so ids must be unique within the list, or LazyColumn
        // rejects the duplicate keys.
        items(flatNodes, key = { it.obj.id }) { node ->
            TreeRow(
                node = node,
                viewModel = viewModel,
                onToggleExpand = { expandedState[node.obj.id] = !(expandedState[node.obj.id] ?: true) },
                onObjectClick = { onObjectClick(node.obj.id) },
                onDelete = { viewModel.deleteObject(node.obj.id) },
                onReparent = { viewModel.reparentObject(node.obj.id, it) },
                dragState = dragState,
                onDrop = { sourceId: String, edge: DragEdge ->
                    handleTreeDrop(sourceId, node, edge, viewModel)
                },
            )
        }
    }
}

/**
 * Builds a depth-first pre-order list in which each object is followed by its subtree only while
 * it is expanded. A collapsed node still reports that it has children, so its row can offer
 * expansion. Example: A has child B, and B has child C; with all expanded this gives A(0), B(1),
 * C(2), and collapsing B gives A(0), B(1).
 */
private fun flattenTree(
    childrenByParent: Map<String, List<ProjectObject>>,
    expandedState: SnapshotStateMap<String, Boolean>,
    objects: List<ProjectObject>,
    depth: Int,
): List<TreeNode> {
    val result = mutableListOf<TreeNode>()
    for (obj in objects) {
        val children = childrenByParent[obj.id] ?: emptyList()
        val isExpanded = expandedState[obj.id] ?: true
        result.add(TreeNode(obj, depth, children.isNotEmpty(), isExpanded))
        if (isExpanded && children.isNotEmpty()) {
            result.addAll(flattenTree(childrenByParent, expandedState, children, depth + 1))
        }
    }
    return result
}

private fun handleTreeDrop(
    sourceId: String,
    targetNode: TreeNode,
    edge: DragEdge,
    viewModel: ProjectViewModel,
) {
    // Dropping a node onto itself does nothing.
    if (sourceId == targetNode.obj.id) return

    // Cycle prevention: check if source is ancestor of target
    val descendants = viewModel.collectDescendants(sourceId)
    // A drop into the source's own subtree would make it its own ancestor, so it is ignored.
    if (targetNode.obj.id in descendants) return

    val state = viewModel.uiState.value
    // Reads the current state; if the source no longer exists, the drop is ignored.
    val sourceObj = state.objects.firstOrNull { it.id == sourceId } ?: return

    when (edge) {
        DragEdge.On -> {
            // Reparent source to target
            if (sourceObj.parent == targetNode.obj.id) return
            // Dropping on the middle makes the target the new parent; nothing happens if it
            // already is.
            viewModel.reparentObject(sourceId, targetNode.obj.id)
        }
        DragEdge.Top, DragEdge.Bottom -> {
            // Top and Bottom place the source beside the target, so the source takes the target's
            // parent.
            val newParent = targetNode.obj.parent
            // Cross-parent move if parents differ
            if (sourceObj.parent != newParent) {
                // A cross-parent drop only reparents; no position among the new siblings is set
                // here.
                viewModel.reparentObject(sourceId, newParent)
                return
            }
            // Same-parent reorder
            if (newParent.isBlank()) return
            // The dragged object is excluded and the rest are sorted by rank, so indices describe
            // the list without the source.
            val siblings = state.objects
                .filter { it.parent == newParent && it.id != sourceId }
                .sortedWith(compareBy { it.rank })

            val targetIndex = siblings.indexOfFirst { it.id == targetNode.obj.id }
            if (targetIndex < 0) return

            // Example: a target at sibling index 2 gives 2 for Top and 3 for Bottom, so moveObject
            // receives 3 or 4.
            val afterIndex = if (edge == DragEdge.Top) targetIndex else targetIndex + 1
            viewModel.moveObject(sourceId, "", null, afterIndex + 1, parent = newParent)
        }
        else -> {}
    }
}
