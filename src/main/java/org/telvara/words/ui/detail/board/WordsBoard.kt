/*
 * Lays out the 225 cells of a 15 by 15 board through BoardGridMeasurePolicy. Each cell is drawn by
 * BoardCell from its committed letter, the pending placement there and its premium. A cell index
 * is row * 15 + col, used both to find pending tiles and to recover row and column. Taps and drags
 * act only on my turn while the status is "active". Drags start only on pending tiles and report
 * root positions built by boardOffset. After each layout, the board reports its root bounds and
 * the width of one cell.
 */
package org.telvara.words.ui.detail.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.telvara.words.engine.Board
import org.telvara.words.engine.Placement
import org.telvara.words.engine.Premium
import org.telvara.words.engine.getLetterValue
import org.telvara.words.engine.premiumAt
import org.telvara.words.ui.detail.DragSource

/**
 * Also used by the rack: plain tiles use TILE_COLOR, and marked or pending ones use
 * PENDING_TILE_COLOR.
 */
internal val TILE_COLOR = Color(0xFFFDE68A)
internal val PENDING_TILE_COLOR = Color(0xFFFBBF24)

/**
 * The 15 x 15 board: committed tiles, my pending tiles (tap to take back, drag to move) and the
 * premium squares; on my turn a tap on a free cell lays the selected rack tile. Drag positions are
 * in root coordinates; the board reports its bounds and cell size in the same.
 */
@Composable
fun WordsBoard(
    board: Board,
    pendingPlacements: List<Placement>,
    selectedRackIndex: Int?,
    isMyTurn: Boolean,
    status: String,
    onPlace: (Int, Int) -> Unit,
    onRemove: (Int, Int) -> Unit,
    dragSource: DragSource?,
    onDragStart: (Int, Int, Offset) -> Unit,
    onDragMove: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onBoundsChanged: (Rect, Float) -> Unit,
    dragPointer: Offset?,
    modifier: Modifier = Modifier,
) {
    // Only the exact status "active" allows play.
    val interactive = isMyTurn && status == "active"
    // Pending tiles keyed by row * 15 + col, so (2, 3) becomes 33; the map is rebuilt only when
    // the list changes.
    val pending = remember(pendingPlacements) { pendingPlacements.associateBy { it.row * 15 + it.col } }
    // The board's latest coordinates, read on each drag event to turn cell-local points into root
    // points.
    val coordinates = remember { arrayOfNulls<LayoutCoordinates>(1) }
    Layout(
        content = {
            for (index in 0 until 225) {
                val row = index / 15
                val col = index % 15
                val placement = pending[index]
                // The tile being dragged is hidden from its cell, which draws as empty until the
                // drag ends.
                val dragged = dragSource is DragSource.Board && dragSource.row == row && dragSource.col == col
                BoardCell(
                    letter = board[row, col],
                    placement = placement.takeUnless { dragged },
                    premium = premiumAt(row, col),
                    modifier = Modifier
                        .testTag("words-cell-$row-$col")
                        .clickable(enabled = interactive) {
                            // A tap on a pending tile takes it back; a tap on any other cell lays
                            // the selected rack tile, and with nothing selected it does nothing.
                            if (placement != null) onRemove(row, col) else if (selectedRackIndex != null) onPlace(row, col)
                        }
                        .then(
                            if (interactive && placement != null) {
                                // Keyed on the cell; only pending cells on an interactive board
                                // get a drag handler.
                                Modifier.pointerInput(row, col) {
                                    detectDragGestures(
                                        onDragStart = { onDragStart(row, col, boardOffset(coordinates[0], row, col, size.width.toFloat(), it)) },
                                        onDrag = { change, _ -> onDragMove(boardOffset(coordinates[0], row, col, size.width.toFloat(), change.position)) },
                                        onDragEnd = onDragEnd,
                                        onDragCancel = onDragCancel,
                                    )
                                }
                            } else {
                                Modifier
                            },
                        ),
                )
            }
        },
        measurePolicy = BoardGridMeasurePolicy,
        modifier = modifier.aspectRatio(1f).onGloballyPositioned {
            coordinates[0] = it
            // The cell size is the width over 15, since aspectRatio(1f) makes the board square.
            onBoundsChanged(it.boundsInRoot(), it.size.width / 15f)
        },
    )
}

/** A point within the cell at ([row], [col]) as a root position, through the board's coordinates. */
private fun boardOffset(board: LayoutCoordinates?, row: Int, col: Int, cellPx: Float, local: Offset): Offset {
    // With no coordinates yet, the origin is taken as zero. Example: cell (2, 3) with 40 px cells
    // and a local point (5, 5), on a board at (100, 200), gives (225, 285).
    val origin = board?.boundsInRoot()?.topLeft ?: Offset.Zero
    return origin + Offset(col * cellPx, row * cellPx) + local
}

@Composable
private fun BoardCell(letter: Char?, placement: Placement?, premium: Premium, modifier: Modifier) {
    val shown = placement?.letter ?: letter
    // A pending tile wins over a committed one; an empty cell takes its premium's color, from
    // triple word down, else the plain square.
    val background = when {
        placement != null -> PENDING_TILE_COLOR
        letter != null -> TILE_COLOR
        premium == Premium.TRIPLE_WORD -> Color(0xFFF87171)
        premium == Premium.DOUBLE_WORD -> Color(0xFFFBCFE8)
        premium == Premium.TRIPLE_LETTER -> Color(0xFF60A5FA)
        premium == Premium.DOUBLE_LETTER -> Color(0xFFBFDBFE)
        else -> Color(0xFFF1F5F9)
    }
    Box(modifier.background(background).border(0.5.dp, Color(0xFFCBD5E1)), contentAlignment = Alignment.Center) {
        if (shown != null) {
            Text(shown.uppercase(), fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color(0xFF1F1300))
            // A blank (a small letter on the board, '_' in the rack) scores nothing and shows no value.
            val blank = placement?.rackTile == '_' || (placement == null && letter!!.isLowerCase())
            // The letter!! above cannot fail, because shown is set and placement is null, so shown
            // came from letter. Values are looked up on the upper-cased letter.
            if (!blank) {
                Text(
                    getLetterValue(shown.uppercaseChar()).toString(),
                    fontSize = 6.sp,
                    color = Color(0xFF555555),
                    modifier = Modifier.align(Alignment.BottomEnd).padding(end = 1.dp),
                )
            }
        }
    }
}
