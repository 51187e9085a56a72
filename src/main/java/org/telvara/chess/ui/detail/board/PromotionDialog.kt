/*
 * Shows a promotion dialog with four piece choices for the moving side and reports the pick as a
 * lowercase one-letter code through onSelect. PromotionDialog turns the side character into a
 * chesslib Side, builds one Piece per type and renders each with PromotionButton, whose tap calls
 * a lambda that carries that piece's letter. Cancel and outside taps both call onDismiss. Picking
 * a piece does not close the dialog by itself, so the caller decides when to stop showing it.
 */
package org.telvara.chess.ui.detail.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.github.bhlangonijr.chesslib.Piece
import com.github.bhlangonijr.chesslib.PieceType
import com.github.bhlangonijr.chesslib.Side

@Composable
fun PromotionDialog(
    side: Char,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Only 'w' gives white, so 'b' and any other character give black.
    val color = if (side == 'w') Side.WHITE else Side.BLACK
    // List order sets the left-to-right button order. The letters stay lowercase for both sides.
    val pieces = listOf(
        PieceType.QUEEN to "q",
        PieceType.ROOK to "r",
        PieceType.BISHOP to "b",
        PieceType.KNIGHT to "n",
    )
    // The confirm slot is empty because tapping a piece is the selection, so cancel is the only
    // button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        title = { Text(stringResource(org.telvara.chess.R.string.chess_promotion_title)) },
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                pieces.forEach { (type, letter) ->
                    val piece = Piece.make(color, type)
                    PromotionButton(piece, type) { onSelect(letter) }
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
    )
}

@Composable
private fun PromotionButton(piece: Piece, type: PieceType, onClick: () -> Unit) {
    val bg = MaterialTheme.colorScheme.surfaceVariant
    val border = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
    val label = pieceLabel(type)
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(bg)
                .border(1.dp, border, RoundedCornerShape(12.dp))
                .pointerInput(piece, onClick) {
                    // Because pointerInput is keyed on piece and onClick, the detector restarts
                    // when either changes, so a tap never runs an outdated callback.
                    detectTapGestures { onClick() }
                },
            contentAlignment = Alignment.Center,
        ) {
            ChessPieceIcon(piece, pieceGlyphSize(48f), label = label)
        }
        // Repeats the label as visible text below the tile.
        Box(modifier = Modifier.padding(top = 4.dp), contentAlignment = Alignment.TopStart) {
            Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
