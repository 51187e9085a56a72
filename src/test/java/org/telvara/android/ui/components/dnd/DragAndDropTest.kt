/*
 * Plain unit tests of drag-and-drop geometry and drag state, without Robolectric. edgeAt picks
 * which edge of a target rectangle a pointer is over, given an orientation and a set of allowed
 * edges. DragState keeps drop targets by id and tracks the dragged item. As the pointer moves, it
 * picks a target and an edge. On end it calls that target's drop callback.
 */
package org.telvara.android.ui.components.dnd

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DragAndDropTest {
    /**
     * A 100 by 40 row. Its vertical midpoint is y 20 and its quarter lines are y 10 and y 30.
     */
    private val row = Rect(0f, 0f, 100f, 40f)

    @Test
    fun edgesSplitTheAxisInHalvesOrQuartersAroundOn() {
        val vertical = setOf(DragEdge.Top, DragEdge.Bottom)
        // With only Top and Bottom, the row splits in halves: y 19 is above 20 and y 21 is below
        // it.
        assertEquals(DragEdge.Top, edgeAt(row, Offset(50f, 19f), DropOrientation.Vertical, vertical))
        assertEquals(DragEdge.Bottom, edgeAt(row, Offset(50f, 21f), DropOrientation.Vertical, vertical))
        val tree = vertical + DragEdge.On
        // Adding On splits the row in quarters. y 9 is under 10, y 20 falls in the middle band,
        // and y 31 is over 30.
        assertEquals(DragEdge.Top, edgeAt(row, Offset(50f, 9f), DropOrientation.Vertical, tree))
        assertEquals(DragEdge.On, edgeAt(row, Offset(50f, 20f), DropOrientation.Vertical, tree))
        assertEquals(DragEdge.Bottom, edgeAt(row, Offset(50f, 31f), DropOrientation.Vertical, tree))
        // Horizontal goes by x: 80 of 100 is past the midpoint, which gives End.
        assertEquals(DragEdge.End, edgeAt(row, Offset(80f, 5f), DropOrientation.Horizontal, defaultEdges(DropOrientation.Horizontal)))
        assertEquals(DragEdge.On, edgeAt(row, Offset(1f, 1f), DropOrientation.OnOnly, defaultEdges(DropOrientation.OnOnly)))
        // y 5 lies in the top half, but Top is not allowed. The result is null rather than the
        // nearest allowed edge.
        assertNull(edgeAt(row, Offset(50f, 5f), DropOrientation.Vertical, setOf(DragEdge.Bottom)))
    }

    @Test
    fun dropGoesToTheInnermostOtherTargetThatAcceptsIt() {
        val state = DragState()
        val drops = mutableListOf<String>()
        // Each drop is recorded as dragged>target:edge, so the final list shows which target and
        // edge each drop hit.
        fun target(id: String, bounds: Rect, orientation: DropOrientation, canDrop: ((String, DragEdge) -> Boolean)? = null) {
            state.targets[id] = DropTarget(bounds, orientation, defaultEdges(orientation), canDrop) { dragged, edge -> drops += "$dragged>$id:$edge" }
        }
        target("column:a", Rect(0f, 0f, 100f, 400f), DropOrientation.OnOnly)
        target("c1", Rect(0f, 0f, 100f, 40f), DropOrientation.Vertical)
        target("c2", Rect(0f, 40f, 100f, 80f), DropOrientation.Vertical) { dragged, _ -> dragged != "c9" }

        state.start("c1", Offset(50f, 10f))
        // The pointer at y 10 is inside both c1 and column:a. c1 is the dragged item, so the
        // enclosing column is chosen.
        assertEquals("column:a", state.targetItemId) // not onto itself
        state.moveTo(Offset(50f, 75f))
        // y 75 lies inside c2's 40 to 80 span, past its midpoint of 60. The innermost containing
        // target, c2, wins over the column with edge Bottom.
        assertEquals("c2" to DragEdge.Bottom, state.targetItemId to state.targetEdge)
        state.end()
        // end() delivers the drop to c2 and then clears the dragged id.
        assertNull(state.draggingItemId)

        state.start("c9", Offset(50f, 50f))
        // Only c2 and column:a contain y 50. The null shows that c2's refusal leaves no target at
        // all, rather than falling back to the enclosing column.
        assertNull(state.targetItemId) // c2 refuses c9
        state.moveTo(Offset(50f, 300f))
        state.end()
        // At y 300 only the column contains the pointer, so c9 drops On it. The first entry came
        // from the earlier end() onto c2.
        assertEquals(listOf("c1>c2:Bottom", "c9>column:a:On"), drops)
    }
}
