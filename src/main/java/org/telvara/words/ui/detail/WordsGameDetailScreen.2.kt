package org.telvara.words.ui.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import kotlin.math.abs
import org.telvara.android.ui.components.GameHeader
import org.telvara.android.ui.components.GameHeaderStat
import org.telvara.words.R
import org.telvara.words.model.Game

// Over the rack, picks the slot whose centre is horizontally closest to the offset;
// over the board, picks the cell under the offset on the 15x15 grid.
private fun resolveTarget(
    rackBoundsState: MutableState<Rect?>,
    rackSlotsState: MutableState<List<Rect>>,
    boardBoundsState: MutableState<Rect?>,
    cellSizeState: MutableState<Float>,
    offset: Offset,
): DropTarget {
    val rackBounds = rackBoundsState.value
    // The rack is checked before the board, so the rack wins wherever the two bounds overlap.
    if (rackBounds != null && rackBounds.contains(offset)) {
        val slots = rackSlotsState.value
        if (slots.isEmpty()) return DropTarget.None
        var bestIdx = 0
        var bestDx = Float.MAX_VALUE
        for ((i, r) in slots.withIndex()) {
            // Slots still at Rect.Zero have not been laid out, so they are skipped. If every slot
            // is skipped, slot 0 is returned.
            if (r == Rect.Zero) continue
            val cx = (r.left + r.right) / 2f
            val dx = abs(offset.x - cx)
            if (dx < bestDx) {
                bestDx = dx
                bestIdx = i
            }
        }
        return DropTarget.RackSlot(bestIdx)
    }
    val boardBounds = boardBoundsState.value
    val cellSize = cellSizeState.value
    // A cellSize of zero or less means the board has not been measured yet. The check also avoids
    // dividing by zero.
    if (boardBounds != null && boardBounds.contains(offset) && cellSize > 0f) {
        // For example, with left = 10, cellSize = 40 and x = 415, col = 405 / 40 = 10.125, which
        // truncates to 10. The clamp keeps float rounding at the far edge from producing 15.
        val col = ((offset.x - boardBounds.left) / cellSize).toInt().coerceIn(0, 14)
        val row = ((offset.y - boardBounds.top) / cellSize).toInt().coerceIn(0, 14)
        return DropTarget.BoardCell(row, col)
    }
    return DropTarget.None
}

private fun finishDrag(
    model: WordsGameViewModel,
    dragOffsetState: MutableState<Offset?>,
    rackBoundsState: MutableState<Rect?>,
    rackSlotsState: MutableState<List<Rect>>,
    boardBoundsState: MutableState<Rect?>,
    cellSizeState: MutableState<Float>,
    rackLetterState: MutableState<Char?>,
    boardLetterState: MutableState<Char?>,
) {
    val offset = dragOffsetState.value
    // The target must be resolved before the drag offset is cleared below. A drag with no offset
    // ends the same way as a drop outside every target.
    val target = if (offset != null) {
        resolveTarget(
            rackBoundsState = rackBoundsState,
            rackSlotsState = rackSlotsState,
            boardBoundsState = boardBoundsState,
            cellSizeState = cellSizeState,
            offset = offset,
        )
    } else {
        DropTarget.None
    }
    when (target) {
        is DropTarget.BoardCell -> model.onDropOnBoard(target.row, target.col)
        is DropTarget.RackSlot -> model.onDropOnRack(target.index)
        DropTarget.None -> model.onDragEnd()
    }
    // The drag state is always cleared after the model call, whatever the target was.
    dragOffsetState.value = null
    rackLetterState.value = null
    boardLetterState.value = null
}

private fun cancelDrag(
    model: WordsGameViewModel,
    dragOffsetState: MutableState<Offset?>,
    rackLetterState: MutableState<Char?>,
    boardLetterState: MutableState<Char?>,
) {
    // A cancelled drag never drops the letter. It only ends the drag in the model.
    model.onDragEnd()
    dragOffsetState.value = null
    rackLetterState.value = null
    boardLetterState.value = null
}

@Composable
private fun WordsGameHeader(
    header: WordsHeaderModel,
    game: Game,
    isMyTurn: Boolean,
    pendingCount: Int,
    exchangeMode: Boolean,
    isActive: Boolean,
    isRematchInflight: Boolean,
    onShuffle: () -> Unit,
    onPass: () -> Unit,
    onToggleExchange: () -> Unit,
    onResign: () -> Unit,
    onRematch: () -> Unit,
    onDelete: () -> Unit,
    onOpenChat: (() -> Unit)?,
) {
    // myTurn is null while the game is inactive, so no turn indicator is shown.
    GameHeader(
        title = header.title,
        status = header.status,
        myTurn = if (isActive) isMyTurn else null,
        statsRow = {
            header.players.forEach { p ->
                GameHeaderStat(
                    label = p.label,
                    value = p.score.toString(),
                    isTurn = p.isCurrentTurn,
                    isYou = p.isMe,
                )
            }
            GameHeaderStat(label = header.tilesLeftLabel)
        },
        actions = {
            if (onOpenChat != null) {
                IconButton(onClick = onOpenChat) {
                    Icon(
                        painter = painterResource(R.drawable.material_ic_chat_bubble_outline_24_filled),
                        contentDescription = stringResource(R.string.game_chat),
                    )
                }
            }
            val menuExpanded = remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { menuExpanded.value = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.action_more))
                }
                DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                    // The menu receives menuExpanded so its items can close the menu themselves.
                    WordsGameHeaderMenu(
                        isActive = isActive,
                        isMyTurn = isMyTurn,
                        onShuffle = onShuffle,
                        pendingCount = pendingCount,
                        onPass = onPass,
                        onToggleExchange = onToggleExchange,
                        onResign = onResign,
                        isRematchInflight = isRematchInflight,
                        onRematch = onRematch,
                        onDelete = onDelete,
                        menuExpanded = menuExpanded,
                        exchangeMode = exchangeMode,
                    )
                }
            }
        },
    )
}
