/*
 * Draws a chess position from its FEN as an 8x8 grid of tappable squares and turns two taps into a
 * move. parseFen maps squares to chesslib pieces. ChessBoard orients the grid for the viewer,
 * keeps the selected square and any pending promotion, and calls onMove with from, to and an
 * optional promotion; selection and promotion reset whenever the FEN changes. Pieces are drawn as
 * text glyphs by ChessPieceIcon and named for accessibility with pieceLabel.
 */
package org.telvara.chess.ui.detail.board

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.github.bhlangonijr.chesslib.Piece
import com.github.bhlangonijr.chesslib.PieceType
import com.github.bhlangonijr.chesslib.Side
import org.telvara.chess.R

/** The pieces of a FEN position by square ("e2"). */
fun parseFen(fen: String): Map<String, Piece> {
    val squares = mutableMapOf<String, Piece>()
    // Only the placement field, before the first space, is read. Its ranks come top down, so row 0
    // is rank 8.
    fen.substringBefore(' ').split('/').forEachIndexed { row, rank ->
        var file = 0
        rank.forEach { c ->
            if (c.isDigit()) {
                // A digit skips that many empty files: in the rank "4P3" the P lands on file index
                // 4, the e-file.
                file += c.digitToInt()
            } else {
                // Square names come from the file index and the row, so row 0 with file 0 gives
                // "a8".
                squares["${'a' + file}${8 - row}"] = Piece.fromFenSymbol(c.toString())
                file++
            }
        }
    }
    return squares
}

/**
 * The board from [myColor]'s side. While [enabled], a tap on one of my pieces picks it and a tap
 * on another square moves it there; a pawn reaching the last rank asks for its promotion first.
 */
@Composable
fun ChessBoard(
    fen: String,
    myColor: Char,
    enabled: Boolean,
    onMove: (String, String, String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Parsed once per FEN rather than on every recomposition.
    val pieces = remember(fen) { parseFen(fen) }
    val mySide = if (myColor == 'w') Side.WHITE else Side.BLACK
    // Keyed on the FEN, so any new position clears the selection and a pending promotion.
    var selected by remember(fen) { mutableStateOf<String?>(null) }
    var promotion by remember(fen) { mutableStateOf<Pair<String, String>?>(null) }
    // White sees rank 8 at the top and file a on the left; black sees the board turned, with rank
    // 1 on top and file h on the left.
    val ranks = if (mySide == Side.WHITE) (8 downTo 1) else (1..8)
    val files = if (mySide == Side.WHITE) ('a'..'h') else ('h' downTo 'a')
    Column(modifier.fillMaxWidth().aspectRatio(1f)) {
        ranks.forEach { rank ->
            Row(Modifier.weight(1f)) {
                files.forEach { file ->
                    val square = "$file$rank"
                    val piece = pieces[square]
                    // The square's colour comes from the file index plus the rank. a1 gives 0+1,
                    // which is odd, so dark; h1 gives 7+1, which is even, so light.
                    val light = (file - 'a' + rank) % 2 == 0
                    val label = piece?.let { "$square ${pieceLabel(it.pieceType)}" } ?: square
                    Box(
                        Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .background(if (square == selected) Color(0xFFF6F669) else if (light) Color(0xFFF0D9B5) else Color(0xFFB58863))
                            .semantics { contentDescription = label }
                            .clickable(enabled = enabled) {
                                // Taps are resolved in order. Any of the viewer's own pieces
                                // becomes the selection, even when one was already picked. With
                                // nothing selected, other taps are ignored. A selected pawn going
                                // to rank 8 or 1 waits for the promotion choice. Anything else is
                                // sent as a move; legality is not checked here.
                                val from = selected
                                when {
                                    piece?.pieceSide == mySide -> selected = square
                                    from == null -> {}
                                    pieces[from]?.pieceType == PieceType.PAWN && (rank == 8 || rank == 1) -> promotion = from to square
                                    else -> onMove(from, square, null)
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // Empty squares draw nothing. The glyph size is 28 * 0.8 = 22.4sp, and the
                        // label is null because the square's semantics already name the piece.
                        if (piece != null && piece != Piece.NONE) ChessPieceIcon(piece, pieceGlyphSize(28f), label = null)
                    }
                }
            }
        }
    }
    // The dialog stays up until it is dismissed or a new FEN resets promotion; its choice is
    // passed to onMove as the third argument.
    promotion?.let { (from, to) ->
        PromotionDialog(side = myColor, onSelect = { onMove(from, to, it) }, onDismiss = { promotion = null })
    }
}

/** A piece as its chess glyph; [label] names it to accessibility services. */
@Composable
fun ChessPieceIcon(piece: Piece, size: TextUnit, label: String?) {
    // A glyph is picked by its PieceType ordinal, so the string's order must match the enum's.
    // Both sides share one glyph, coloured white or black and given a contrasting shadow.
    val glyphs = "♟♞♝♜♛♚"
    val glyph = glyphs[piece.pieceType.ordinal].toString()
    val white = piece.pieceSide == Side.WHITE
    Text(
        glyph,
        fontSize = size,
        color = if (white) Color.White else Color.Black,
        style = androidx.compose.ui.text.TextStyle(shadow = androidx.compose.ui.graphics.Shadow(if (white) Color.Black else Color.Gray, blurRadius = 2f)),
        modifier = if (label != null) Modifier.semantics { contentDescription = label } else Modifier,
    )
}

/** The font size of a glyph that fills a cell of [cell] dp. */
fun pieceGlyphSize(cell: Float): TextUnit = (cell * 0.8f).sp

/**
 * Names a piece type for accessibility; pawn and any type not listed share the pawn string.
 */
@Composable
fun pieceLabel(type: PieceType): String = stringResource(
    when (type) {
        PieceType.KNIGHT -> R.string.chess_piece_knight
        PieceType.BISHOP -> R.string.chess_piece_bishop
        PieceType.ROOK -> R.string.chess_piece_rook
        PieceType.QUEEN -> R.string.chess_piece_queen
        PieceType.KING -> R.string.chess_piece_king
        else -> R.string.chess_piece_pawn
    },
)
