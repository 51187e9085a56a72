package org.telvara.words.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt
import org.telvara.words.R
import org.telvara.words.engine.DraftStatus
import org.telvara.words.engine.deriveMoveDraft
import org.telvara.words.engine.getLetterValue
import org.telvara.words.engine.parseBoard
import org.telvara.words.model.Game
import org.telvara.words.ui.detail.board.MoveComposer
import org.telvara.words.ui.detail.board.TileRack
import org.telvara.words.ui.detail.board.WordsBoard

/**
 * Lays out board, rack and composer, and places side content either in a fixed side panel or in a
 * bottom sheet. The opt-in is needed for ModalBottomSheet and its sheet state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GameDetailContent(
    state: WordsGameDetailUiState,
    game: Game,
    model: WordsGameViewModel,
    onClose: () -> Unit,
) {
    val myIdentity = state.myIdentity
    val isActive = game.status == "active"
    // A finished game is never anyone's turn, even if current_turn still matches this player.
    val isMyTurn = isActive && game.current_turn == game.my_player_number

    // Parsing only reruns when the board string changes, not on every recomposition such as drag
    // moves.
    val parsedBoard = remember(game.board) { parseBoard(game.board) }
    // stringResource is composable, so it is read here rather than inside remember. It is also a
    // remember key, so a locale change re-derives the draft with the new message.
    val invalidMoveMsg = stringResource(R.string.words_detail_invalid_move)
    // The draft is recomputed whenever a placement is added, moved or removed.
    val draft = remember(parsedBoard, state.pendingPlacements, invalidMoveMsg) {
        deriveMoveDraft(parsedBoard, state.pendingPlacements, invalidMoveMsg)
    }

    val draftWords = remember(draft) {
        if (draft.status == DraftStatus.READY) {
            // The !! relies on a READY draft always carrying a result. Any other status yields an
            // empty word list and a zero score.
            draft.result!!.wordsFormed.map { it.word to it.score }
        } else emptyList()
    }
    val draftScore = remember(draft) {
        if (draft.status == DraftStatus.READY) draft.result!!.totalScore else 0
    }

    // Submitting is blocked while exchange mode is on and while a submit is already in flight, so
    // one move cannot be sent twice.
    val canSubmit = isMyTurn && !state.exchangeMode &&
            draft.status == DraftStatus.READY && !state.isSubmittingMove
    // Recall needs at least one pending tile and is also blocked during a submit.
    val canRecall = isMyTurn && state.pendingPlacements.isNotEmpty() && !state.isSubmittingMove

    val headerModel = buildHeaderModel(game, myIdentity)

    // ── Drag-and-drop state ────────────────────────────────────────────────
    // Board and rack bounds as reported by their composables.
    val boardGlobalBounds = remember { mutableStateOf<Rect?>(null) }
    // 0f means the board has not reported its cell size yet. The ghost tile then falls back to
    // 40dp.
    val boardCellSize = remember { mutableStateOf(0f) }
    val rackGlobalBounds = remember { mutableStateOf<Rect?>(null) }
    val rackSlotBounds = remember { mutableStateOf<List<Rect>>(emptyList()) }
    // Live drag pointer position.
    val dragPointer = remember { mutableStateOf<Offset?>(null) }
    // What is being dragged (drives the ghost tile's glyph).
    val dragGlyph = remember { mutableStateOf<Char?>(null) }
    // Raw rack character of the dragged tile, where '_' is a blank. It decides the ghost's value
    // badge, while dragGlyph decides the letter shown.
    val dragRackTile = remember { mutableStateOf<Char?>(null) }
    // Position of this overlay within the window root; used to place the ghost tile.
    val rootOffset = remember { mutableStateOf(Offset.Zero) }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned {
                // Top-left of this overlay in root coordinates. It is subtracted from the pointer
                // to position the ghost.
                rootOffset.value = it.boundsInRoot().topLeft
            },
    ) {
        // At 600dp or wider the side content sits in a 320dp panel. Narrower screens open it in a
        // bottom sheet from the header instead.
        val isWide = maxWidth >= 600.dp

        // Track whether the bottom sheet is open (for narrow mode)
        val showSheet = remember { mutableStateOf(false) }

        Row(modifier = Modifier.fillMaxSize()) {
            // Main content (left side — full width on narrow screens)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 4.dp),
            ) {
                WordsGameHeader(
                    model = headerModel,
                    game = game,
                    isMyTurn = isMyTurn,
                    pendingPlacementsCount = state.pendingPlacements.size,
                    exchangeMode = state.exchangeMode,
                    isActive = isActive,
                    isCreatingRematch = state.isCreatingRematch,
                    onShuffle = { model.shuffleRack() },
                    onPass = { model.passTurn() },
                    onToggleExchange = { if (state.exchangeMode) model.cancelExchange() else model.enterExchangeMode() },
                    onOpenResign = { model.openResignDialog() },
                    onRematch = { model.rematch() },
                    onDelete = { model.deleteGame() },
                    onShowSheet = if (!isWide) { { showSheet.value = true } } else null,
                )

                // Board
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    WordsBoard(
                        board = parsedBoard,
                        pendingPlacements = state.pendingPlacements,
                        selectedRackIndex = state.selectedRackIndex,
                        isMyTurn = isMyTurn,
                        status = game.status,
                        onPlace = { r, c -> model.placeAtCursor(r, c) },
                        onRemove = { r, c -> model.removePlacement(r, c) },
                        dragSource = state.dragSource,
                        onDragStart = { r, c, pos ->
                            val placement = state.pendingPlacements.firstOrNull { it.row == r && it.col == c }
                            if (placement != null) {
                                model.onBoardDragStart(r, c)
                                // Only pending placements can be dragged. A press on a committed
                                // tile finds no placement and starts no drag.
                                dragGlyph.value = placement.letter.uppercaseChar()
                                dragRackTile.value = placement.rackTile
                                dragPointer.value = pos
                            }
                        },
                        onDragMove = { pos -> dragPointer.value = pos },
                        onDragEnd = {
                            finishDrag(
                                model, dragPointer,
                                rackGlobalBounds, rackSlotBounds,
                                boardGlobalBounds, boardCellSize,
                                dragGlyph, dragRackTile,
                            )
                        },
                        onDragCancel = { cancelDrag(model, dragPointer, dragGlyph, dragRackTile) },
                        onBoundsChanged = { rect, cellSize ->
                            boardGlobalBounds.value = rect
                            boardCellSize.value = cellSize
                        },
                        dragPointer = dragPointer.value,
                    )
                }

                // Rack and move composer, centered and capped at 576dp.
                if (isActive) {
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Column(modifier = Modifier.widthIn(max = 576.dp)) {
                            TileRack(
                                rackTiles = state.rackTiles,
                                selectedRackIndex = state.selectedRackIndex,
                                onSelect = { index -> model.selectRackTile(index) },
                                enabled = !isMyTurn,
                                exchangeMode = state.exchangeMode,
                                exchangeSelected = state.exchangeSelected,
                                onToggleExchange = { index -> model.toggleExchange(index) },
                                dragIndex = (state.dragSource as? DragSource.Rack)?.index,
                                onDragStart = { index, pos ->
                                    val tile = state.rackTiles.getOrNull(index)
                                    if (tile != null) {
                                        model.onRackDragStart(index)
                                        // A blank ('_') is shown as '?' while it is dragged from
                                        // the rack, because it has no letter yet.
                                        dragGlyph.value = if (tile == '_') '?' else tile.uppercaseChar()
                                        dragRackTile.value = tile
                                        dragPointer.value = pos
                                    }
                                },
                                onDragMove = { pos -> dragPointer.value = pos },
                                onDragEnd = {
                                    finishDrag(
                                        model, dragPointer,
                                        rackGlobalBounds, rackSlotBounds,
                                        boardGlobalBounds, boardCellSize,
                                        dragGlyph, dragRackTile,
                                    )
                                },
                                onDragCancel = { cancelDrag(model, dragPointer, dragGlyph, dragRackTile) },
                                onSlotBounds = { container, slots ->
                                    rackGlobalBounds.value = container
                                    rackSlotBounds.value = slots
                                },
                                dragPointer = dragPointer.value,
                            )

                            MoveComposer(
                                pendingCount = state.pendingPlacements.size,
                                exchangeMode = state.exchangeMode,
                                exchangeSelectedCount = state.exchangeSelected.size,
                                draft = draft,
                                draftWords = draftWords,
                                wordValidationState = state.wordValidationState,
                                draftScore = draftScore,
                                onRecall = { model.recallPlacements() },
                                onSubmit = { model.submitMove() },
                                onConfirmExchange = { model.confirmExchange() },
                                onCancelExchange = { model.cancelExchange() },
                                canSubmit = canSubmit,
                                canRecall = canRecall,
                                isSubmitting = state.isSubmittingMove,
                                isExchanging = state.isExchanging,
                            )
                        }
                    }
                }
            }

            // Side content panel (wide screens only).
            if (isWide) {
                Surface(
                    modifier = Modifier
                        .width(320.dp)
                        .fillMaxHeight(),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    GameDetailSideContent(state = state, myIdentity = myIdentity, model = model)
                }
            }
        }

        // ── Drag ghost (above everything, follows the pointer) ──────────────
        // Ghost tile size matches the board cell while the pointer is over
        // the board, and falls back to 40dp otherwise.
        val glyph = dragGlyph.value
        val tile = dragRackTile.value
        val ptr = dragPointer.value
        // Nothing is drawn unless glyph, tile and pointer are all set, so a half-started drag
        // shows no ghost.
        if (glyph != null && tile != null && ptr != null) {
            val density = LocalDensity.current
            // The board hit-test uses the raw pointer; only the ghost
            // placement is made relative to the overlay origin.
            val boardRect = boardGlobalBounds.value
            val pointerLocal = ptr
            // The board's cell size is used only while the pointer is inside the reported board
            // rect and that size is measured. For example, a 38px cell over the board, otherwise
            // 40dp, which is 100px at density 2.5.
            val cellPx = when {
                boardRect != null &&
                    boardRect.contains(pointerLocal) &&
                    boardCellSize.value > 0f -> boardCellSize.value
                else -> with(density) { 40.dp.toPx() }
            }
            // Converted back to dp so the size modifier and the font scaling below share one unit.
            val cellDp = with(density) { cellPx.toDp() }
            // Origin of this overlay within the window root; the drag
            // pointer is converted to overlay-local by subtracting it.
            val ox = rootOffset.value.x
            val oy = rootOffset.value.y
            // Centers the tile on the pointer in overlay coordinates. For example, pointer (500,
            // 800), overlay origin (0, 80) and cellPx 100 give (450, 670).
            val centered = pointerLocal - Offset(ox + cellPx / 2f, oy + cellPx / 2f)
            Box(
                modifier = Modifier
                    .zIndex(10f)
                    .offset { IntOffset(centered.x.roundToInt(), centered.y.roundToInt()) }
                    .size(cellDp)
                    .shadow(elevation = 8.dp, shape = RoundedCornerShape(6.dp))
                    .clip(RoundedCornerShape(6.dp))
                    .background(GHOST_TILE_BG)
                    .border(2.dp, GHOST_TILE_BORDER, RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center,
            ) {
                val tileLabel = when {
                    // An unassigned blank gets an empty main label, and only the gray "?" below is
                    // shown. A blank that already has a letter keeps that letter as its label.
                    tile == '_' && glyph == '?' -> ""
                    else -> glyph.toString()
                }
                Text(
                    text = tileLabel,
                    // Glyph size scales with the ghost tile.
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = (cellDp.value * 0.4f).sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    color = Color(0xFF1F1300),
                )
                // Blanks never show a point value.
                if (tile != '_') {
                    val value = getLetterValue(tile)
                    // Letters whose value is 0 get no corner number.
                    if (value > 0) {
                        Text(
                            value.toString(),
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = (cellDp.value * 0.18f).sp,
                            ),
                            color = Color(0xFF555555),
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 3.dp, bottom = 2.dp),
                        )
                    }
                } else {
                    // A blank being dragged shows a small gray "?" with no
                    // value, sized proportionally to the ghost tile.
                    Text(
                        "?",
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = (cellDp.value * 0.35f).sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = Color(0xFF888888),
                    )
                }
            }
        }

        // Narrow mode: modal bottom sheet with the side content.
        // Only on the narrow branch so wide screens don't see it too.
        if (!isWide && showSheet.value) {
            // Opens the sheet fully expanded, with no half-height stop.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            // Dismissing the sheet only clears the flag. The header's onShowSheet reopens it.
            ModalBottomSheet(
                onDismissRequest = { showSheet.value = false },
                sheetState = sheetState,
            ) {
                GameDetailSheetContent(state = state, myIdentity = myIdentity, model = model)
            }
        }
    }
}

/**
 * Ghost tile fill and border colors, shared by every drag.
 */
private val GHOST_TILE_BG = Color(0xFFFBBF24)
private val GHOST_TILE_BORDER = Color(0xFFD97706)
