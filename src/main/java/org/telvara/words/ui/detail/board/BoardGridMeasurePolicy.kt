/*
 * Sizes every child to one square cell taken from the smaller side of the incoming constraints and
 * reports a square layout fifteen cells wide, so the grid never stretches to fill leftover space.
 */
package org.telvara.words.ui.detail.board

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.min

// Lays out the children row by row as square cells of a 15 x 15 grid.
internal object BoardGridMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Integer division drops the remainder: with 1000 x 800 px available, cells are 53 px and
        // the grid is 795 px, and below 15 px the floor of 1 keeps cells from collapsing.
        val cellPx = (min(constraints.maxWidth, constraints.maxHeight) / 15).coerceAtLeast(1)
        val size = cellPx * 15
        val cellConstraints = Constraints.fixed(cellPx, cellPx)
        val placeables = measurables.map { it.measure(cellConstraints) }
        return layout(size, size) {
            placeables.forEachIndexed { cellIndex, placeable ->
                val column = cellIndex % 15
                val row = cellIndex / 15
                placeable.place(column * cellPx, row * cellPx)
            }
        }
    }
}
