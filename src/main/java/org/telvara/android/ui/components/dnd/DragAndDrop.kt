package org.telvara.android.ui.components.dnd

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/** Where a dragged item would land relative to the target under the finger. */
enum class DragEdge { Top, Bottom, Start, End, On }

/** Which edges a target measures: above/below, before/after, or only onto it. */
enum class DropOrientation { Vertical, Horizontal, OnOnly }

/**
 * One drag session shared by the draggable items and drop targets of a list, board or tree. All
 * positions are in window coordinates; [dragOffset] is the finger.
 */
class DragState {
    var draggingItemId by mutableStateOf<String?>(null)
        private set
    var dragOffset by mutableStateOf(Offset.Zero)
        private set
    var targetItemId by mutableStateOf<String?>(null)
        private set
    var targetEdge by mutableStateOf<DragEdge?>(null)
        private set

    internal val targets = mutableMapOf<String, DropTarget>()

    fun isDragging(id: String): Boolean = draggingItemId == id

    internal fun start(id: String, at: Offset) {
        draggingItemId = id
        moveTo(at)
    }

    internal fun moveTo(at: Offset) {
        dragOffset = at
        val hit = draggingItemId?.let { hitTest(it, at) }
        targetItemId = hit?.first
        targetEdge = hit?.second
    }

    /** Ends the drag, dropping onto the target under the finger if there is one. */
    internal fun end() {
        val dragged = draggingItemId
        val target = targetItemId?.let { targets[it] }
        val edge = targetEdge
        cancel()
        if (dragged != null && target != null && edge != null) target.onDrop(dragged, edge)
    }

    internal fun cancel() {
        draggingItemId = null
        targetItemId = null
        targetEdge = null
    }

    /**
     * The innermost target under [at] (boards nest card targets in column targets), other than the
     * dragged item itself, with the edge it would take; null where nothing takes the drop.
     */
    internal fun hitTest(dragged: String, at: Offset): Pair<String, DragEdge>? {
        val (id, target) = targets.entries
            .filter { it.key != dragged && it.value.bounds.contains(at) }
            .minByOrNull { it.value.bounds.width * it.value.bounds.height }
            ?.toPair() ?: return null
        val edge = edgeAt(target.bounds, at, target.orientation, target.edges) ?: return null
        return if (target.canDrop?.invoke(dragged, edge) == false) null else id to edge
    }
}

internal class DropTarget(
    var bounds: Rect = Rect.Zero,
    var orientation: DropOrientation = DropOrientation.Vertical,
    var edges: Set<DragEdge> = emptySet(),
    var canDrop: ((String, DragEdge) -> Boolean)? = null,
    var onDrop: (String, DragEdge) -> Unit = { _, _ -> },
)

internal fun defaultEdges(orientation: DropOrientation): Set<DragEdge> = when (orientation) {
    DropOrientation.Vertical -> setOf(DragEdge.Top, DragEdge.Bottom)
    DropOrientation.Horizontal -> setOf(DragEdge.Start, DragEdge.End)
    DropOrientation.OnOnly -> setOf(DragEdge.On)
}

/**
 * The edge [at] falls on along the orientation's axis: the near or far half, or, when [edges]
 * takes On, the near and far quarters around a middle half that is On. An edge the target doesn't
 * take falls back to On if it takes that, else to nothing.
 */
internal fun edgeAt(bounds: Rect, at: Offset, orientation: DropOrientation, edges: Set<DragEdge>): DragEdge? {
    val (near, far, fraction) = when (orientation) {
        DropOrientation.Vertical -> Triple(DragEdge.Top, DragEdge.Bottom, (at.y - bounds.top) / bounds.height)
        DropOrientation.Horizontal -> Triple(DragEdge.Start, DragEdge.End, (at.x - bounds.left) / bounds.width)
        DropOrientation.OnOnly -> return DragEdge.On.takeIf { it in edges }
    }
    val edge = if (DragEdge.On in edges) {
        when {
            fraction < 0.25f -> near
            fraction > 0.75f -> far
            else -> DragEdge.On
        }
    } else {
        if (fraction < 0.5f) near else far
    }
    return when {
        edge in edges -> edge
        DragEdge.On in edges -> DragEdge.On
        else -> null
    }
}

@Composable
fun rememberDragState(): DragState = remember { DragState() }

fun isDragging(state: DragState, id: String): Boolean = state.isDragging(id)

/** Lets the item be picked up with a long press and dragged. */
fun Modifier.draggableItem(state: DragState, itemId: String): Modifier = composed {
    // A local pointer position reaches the window through the node's transforms (a board's zoom).
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    fun window(local: Offset) = coordinates?.localToWindow(local) ?: local
    onGloballyPositioned { coordinates = it }
        .pointerInput(state, itemId) {
            detectDragGesturesAfterLongPress(
                onDragStart = { state.start(itemId, window(it)) },
                onDrag = { change, _ ->
                    change.consume()
                    state.moveTo(window(change.position))
                },
                onDragEnd = { state.end() },
                onDragCancel = { state.cancel() },
            )
        }
}

/** Makes the item a place to drop onto, at the [edges] its [orientation] measures. */
fun Modifier.dropTarget(
    dragState: DragState,
    itemId: String,
    orientation: DropOrientation = DropOrientation.Vertical,
    edges: Set<DragEdge> = defaultEdges(orientation),
    canDrop: ((String, DragEdge) -> Boolean)? = null,
    onDrop: (draggedId: String, edge: DragEdge) -> Unit,
): Modifier = composed {
    val target = remember { DropTarget() }
    target.orientation = orientation
    target.edges = edges
    target.canDrop = canDrop
    target.onDrop = onDrop
    DisposableEffect(dragState, itemId) {
        dragState.targets[itemId] = target
        onDispose { if (dragState.targets[itemId] === target) dragState.targets.remove(itemId) }
    }
    onGloballyPositioned { target.bounds = it.boundsInWindow() }
}
