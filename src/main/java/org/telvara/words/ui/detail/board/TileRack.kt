/*
 * Draws the rack as a centered row of 40 dp tiles and turns taps and drags into callbacks, keeping
 * no game state. After each layout of the row or of any tile, the row's bounds and a copy of every
 * slot's bounds go to onSlotBounds. Drag points are made root-based by adding the tile's root
 * position to the gesture's local point, so they share a scale with those bounds. In exchange
 * mode, taps toggle a tile's mark and dragging is off.
 */
package org.telvara.words.ui.detail.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.telvara.words.engine.getLetterValue

/**
 * My rack: tap a tile to select it (in exchange mode, to mark it for exchange), or drag it to the
 * board or another slot. Positions are in root coordinates; the rack reports its bounds and each
 * slot's.
 */
@Composable
fun TileRack(
    rackTiles: List<Char>,
    selectedRackIndex: Int?,
    onSelect: (Int) -> Unit,
    enabled: Boolean,
    exchangeMode: Boolean,
    exchangeSelected: Set<Int>,
    onToggleExchange: (Int) -> Unit,
    dragIndex: Int?,
    onDragStart: (Int, Offset) -> Unit,
    onDragMove: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onSlotBounds: (Rect, List<Rect>) -> Unit,
    dragPointer: Offset?,
) {
    // One rectangle per slot, recreated when the rack's size changes so indices stay in range. It
    // is a plain list written during layout, so updating it does not trigger recomposition.
    val slots = remember(rackTiles.size) { MutableList(rackTiles.size) { Rect.Zero } }
    // A one-element array lets the layout callbacks store the row's bounds for later calls.
    val container = remember { arrayOf(Rect.Zero) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(8.dp).onGloballyPositioned {
            container[0] = it.boundsInRoot()
            // toList sends a copy, so the caller never holds the list this code keeps writing.
            onSlotBounds(container[0], slots.toList())
        },
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
    ) {
        rackTiles.forEachIndexed { index, tile ->
            val marked = if (exchangeMode) index in exchangeSelected else index == selectedRackIndex
            // Holds this tile's latest coordinates for the drag handler, which reads them on every
            // event.
            val coordinates = remember { arrayOfNulls<LayoutCoordinates>(1) }
            // The dragged tile fades to 0.3 alpha, but only while a pointer position is known.
            Box(
                modifier = Modifier
                    .testTag("words-rack-$index")
                    .size(40.dp)
                    .alpha(if (index == dragIndex && dragPointer != null) 0.3f else 1f)
                    .background(if (marked) PENDING_TILE_COLOR else TILE_COLOR, RoundedCornerShape(6.dp))
                    .border(if (marked) 2.dp else 1.dp, if (marked) MaterialTheme.colorScheme.primary else Color(0xFFD97706), RoundedCornerShape(6.dp))
                    .onGloballyPositioned {
                        coordinates[0] = it
                        // A slot index past the current list is skipped.
                        if (index < slots.size) slots[index] = it.boundsInRoot()
                        onSlotBounds(container[0], slots.toList())
                    }
                    .clickable(enabled = enabled) { if (exchangeMode) onToggleExchange(index) else onSelect(index) }
                    .then(
                        if (enabled && !exchangeMode) {
                            // Keyed on index and tile, so the gesture handler restarts when this
                            // slot shows a different tile.
                            Modifier.pointerInput(index, tile) {
                                // The position is read on each event, so a tile that moved during
                                // the drag still converts correctly; before the first layout, zero
                                // is used.
                                val origin = { coordinates[0]?.positionInRoot() ?: Offset.Zero }
                                detectDragGestures(
                                    onDragStart = { onDragStart(index, origin() + it) },
                                    onDrag = { change, _ -> onDragMove(origin() + change.position) },
                                    onDragEnd = onDragEnd,
                                    onDragCancel = onDragCancel,
                                )
                            }
                        } else {
                            Modifier
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // A blank shows neither a letter nor a value.
                Text(if (tile == '_') "" else tile.uppercase(), fontWeight = FontWeight.Bold, color = Color(0xFF1F1300))
                if (tile != '_') {
                    Text(
                        getLetterValue(tile).toString(),
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFF555555),
                        modifier = Modifier.align(Alignment.BottomEnd).padding(end = 3.dp),
                    )
                }
            }
        }
    }
}
