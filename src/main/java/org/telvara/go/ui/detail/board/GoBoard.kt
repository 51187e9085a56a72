/*
 * Draws a Go board as a square grid of equal cells, one box per point, built from the stones
 * parsed out of fen. Each cell draws its own line segments, its stone and, on the lastMove point,
 * a small dot. Taps reach onPlace only while placing is allowed and only on empty points.
 */
package org.telvara.go.ui.detail.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import org.telvara.go.engine.Stone
import org.telvara.go.engine.parseStones

/**
 * The board: lines, stones, the last move marked. While it is my turn in a running game a tap on
 * an empty point places a stone there, (x, y) from the top left. Each point is described as
 * "x,y", with the colour of a stone on it.
 */
@Composable
fun GoBoard(
    fen: String,
    previousFen: String?,
    boardSize: Int,
    myColor: Stone,
    isMyTurn: Boolean,
    status: String,
    onPlace: (Int, Int) -> Unit,
    lastMove: Pair<Int, Int>?,
    modifier: Modifier = Modifier,
) {
    // Parsed again only when fen changes, not on every recomposition.
    val stones = remember(fen) { parseStones(fen) }
    // Both must hold, so isMyTurn alone does not allow placing in a game whose status is not
    // "active".
    val canPlay = isMyTurn && status == "active"
    // aspectRatio 1 keeps the board square, and weight 1 on each row and cell splits it evenly, so
    // every cell has the same size.
    Column(modifier.aspectRatio(1f).background(Color(0xFFDCB35C)).padding(4.dp)) {
        for (y in 0 until boardSize) {
            Row(Modifier.weight(1f)) {
                for (x in 0 until boardSize) {
                    // Points missing from the parsed rows are drawn as empty, so a position
                    // shorter than boardSize still fills the grid.
                    val stone = stones.getOrNull(y)?.getOrNull(x) ?: Stone.EMPTY
                    val label = if (stone == Stone.EMPTY) "$x,$y" else "$x,$y ${stone.name.lowercase()}"
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxSize()
                            .drawBehind {
                                val cx = size.width / 2
                                val cy = size.height / 2
                                // At the edges a line starts or stops at the cell centre, so on a
                                // 9-point board the cell at x 0 draws only its right half and the
                                // cell at x 8 only its left half, and no line runs past the outer
                                // points.
                                drawLine(Color.Black, Offset(if (x == 0) cx else 0f, cy), Offset(if (x == boardSize - 1) cx else size.width, cy))
                                drawLine(Color.Black, Offset(cx, if (y == 0) cy else 0f), Offset(cx, if (y == boardSize - 1) cy else size.height))
                            }
                            .semantics { contentDescription = label }
                            .clickable(enabled = canPlay && stone == Stone.EMPTY) { onPlace(x, y) },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (stone != Stone.EMPTY) {
                            val fill = if (stone == Stone.BLACK) Color.Black else Color.White
                            Box(Modifier.fillMaxSize(0.9f).background(fill, CircleShape).border(1.dp, Color.DarkGray, CircleShape)) {
                                // The dot takes the colour opposite to the stone's so it shows on
                                // both black and white.
                                if (lastMove == x to y) {
                                    Box(Modifier.align(Alignment.Center).size(6.dp).background(if (stone == Stone.BLACK) Color.White else Color.Black, CircleShape))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
