/*
 * Shows one word-board game: it collects the view model's UI state, refreshes it on resume and on
 * draft changes, passes WebSocket events to the view model, and lays out header, board, tile rack,
 * move composer and chat. Drag-and-drop is coordinated here. Board and rack report their bounds
 * into remembered states, the drag callbacks write a shared pointer and two drag characters, a
 * ghost tile follows the pointer, and finishDrag turns the drop point into a board cell or rack
 * slot before calling the view model. Layouts 600dp wide or more show chat in a side panel, while
 * narrower ones open it in a bottom sheet from a header button. Header text comes from
 * buildHeaderModel, which derives opponents, status line and per-player scores from the Game.
 */
package org.telvara.words.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlin.math.abs
import kotlin.math.roundToInt
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.GameChatInput
import org.telvara.android.ui.components.GameChatMessage
import org.telvara.android.ui.components.GameChatPanel
import org.telvara.android.ui.components.GameHeader
import org.telvara.android.ui.components.GameHeaderStat
import org.telvara.android.ws.GameWebSocketController
import org.telvara.android.ws.GameWsEvent
import org.telvara.android.ws.rememberGameWebSocket
import org.telvara.words.R
import org.telvara.words.engine.DraftStatus
import org.telvara.words.engine.deriveMoveDraft
import org.telvara.words.engine.getLetterValue
import org.telvara.words.engine.parseBoard
import org.telvara.words.model.Game
import org.telvara.words.model.GameMessage
import org.telvara.words.ui.detail.board.BlankTileDialog
import org.telvara.words.ui.detail.board.MoveComposer
import org.telvara.words.ui.detail.board.TileRack
import org.telvara.words.ui.detail.board.WordsBoard

/**
 * Fill and border colors of the drag ghost tile, which is drawn over the whole game content only
 * while a drag is in progress.
 */
private val GHOST_TILE_BG = Color(0xFFFBBF24)
private val GHOST_TILE_BORDER = Color(0xFFD97706)

/**
 * Entry composable of the screen. The game itself comes from the view model's state rather than
 * from gameId. Dialogs are declared after the Scaffold so they can open over any of its branches,
 * including the loading and error ones. Navigation away happens only through onBack, either from
 * the back icon or from the rematch and deletion effects below.
 */
@Composable
fun WordsGameDetailScreen(
    @Suppress("UNUSED_PARAMETER") gameId: String,
    onBack: () -> Unit = {},
    onOpenNotifications: () -> Unit = {},
    @Suppress("UNUSED_PARAMETER") onOpenOptions: () -> Unit = {},
    model: WordsGameViewModel = hiltViewModel(),
) {
    // Every new state published by the view model recomposes the screen. game stays null until the
    // first successful load, and most of the branches below key off that null.
    val uiState by model.uiState.collectAsState()
    val game = uiState.game
    val lifecycleOwner = LocalLifecycleOwner.current

    // Refetch whenever the screen comes back to RESUMED.
    DisposableEffect(lifecycleOwner) {
        // Lifecycle replays the events up to the current state to a newly added observer, so
        // refresh also runs once when the screen first appears in a resumed state, not only on
        // later returns.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.refresh()
        }
        // The registration is keyed on lifecycleOwner, so a new owner removes the old observer in
        // onDispose and registers a fresh one.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Without this removal the observer would outlive the composition and keep calling refresh
        // on a model that may already be discarded.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Refresh the word validation whenever the pending placement, exchange mode, board or language changes.
    LaunchedEffect(uiState.pendingPlacements, uiState.exchangeMode, uiState.game?.board, uiState.game?.language) {
        // LaunchedEffect cancels a running validation whenever any key changes and starts a new
        // one. The first run happens at composition, when board and language may still be null
        // before the game loads.
        model.refreshWordValidation()
    }

    // Connect to the game's WebSocket.
    val key = game?.key
    // The socket is keyed by the game key. While the game is unloaded the key is null and the
    // controller may be null, in which case the collector below does nothing.
    val controller: GameWebSocketController? = rememberGameWebSocket(key)

    // Collect WS events
    LaunchedEffect(controller) {
        // Collection runs for as long as the same controller is remembered, and a new controller
        // restarts the effect. A move event without a made value gets the EMPTY_MADE default. Any
        // event type not listed falls to else and is ignored.
        controller?.events?.collect { event ->
            when (event) {
                is GameWsEvent.MoveForwarded ->
                    model.applyIncomingMove(event.move, event.made ?: EMPTY_MADE, event.top, event.finished, event.skip)
                is GameWsEvent.GameEnded -> model.applyIncomingEnd(event.note, event.top)
                is GameWsEvent.RematchCreated ->
                    model.applyRematchCreated(event.note, event.rematchKey, fromWs = true, sentByUserId = event.userId)
                is GameWsEvent.GameDeleted -> model.applyGameDeleted()
                else -> Unit
            }
        }
    }

    // Once a rematch is created, leave the finished game.
    LaunchedEffect(uiState.createdRematchId) {
        // Keyed on createdRematchId, so this runs again only when the id changes. A null id, as at
        // first composition, does nothing.
        if (uiState.createdRematchId != null) {
            // The rematch is consumed on the model before leaving the screen. The navigation
            // itself happens through the caller's onBack.
            model.consumeRematch()
            onBack()
        }
    }

    // The game was deleted — leave the screen.
    LaunchedEffect(uiState.gameDeleted) {
        // This also runs at composition, so a screen that opens with gameDeleted already true
        // leaves immediately.
        if (uiState.gameDeleted) onBack()
    }

    // The top bar stays the same in every state, so the back button works while the game is
    // loading or failed.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.words_detail_title),
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.testTag("words-title"),
                    )
                },
                navigationIcon = { GameBackNavigationIcon(onBack) },
            )
        },
    ) { padding ->
        val state = uiState
        // The Scaffold padding is applied once here so that every branch below sits under the top
        // bar.
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The branches are checked in order. Once a game exists, the content is shown even
            // during a reload or after a later error. If there is no game, no load in progress and
            // no error, the box stays empty.
            when {
                // A spinner appears only for the first load. A refresh that runs with a game
                // already present keeps the board on screen.
                state.isLoading && game == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // An error is shown full-screen only when there is no game to fall back to. state
                // is a local val, so the !! below reads the same non-null error that this
                // condition checked.
                state.error != null && game == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = state.error!!.userMessage(),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(16.dp),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // game is the value captured at the top of the screen and is smart-cast here, so
                // GameDetailContent always receives a non-null Game.
                game != null -> {
                    GameDetailContent(
                        state = state,
                        game = game,
                        model = model,
                        onOpenNotifications = onOpenNotifications,
                    )
                }
            }
        }
    }

    // Blank tile letter picker dialog
    if (uiState.blankPromptOpen) {
        // The dialog stays up for as long as blankPromptOpen is true. Both a pick and a dismissal
        // are reported to the model, which owns that flag.
        BlankTileDialog(
            onPick = { letter -> model.selectBlankLetter(letter) },
            onDismiss = { model.cancelBlankPrompt() },
        )
    }

    // Visibility of the resign confirmation depends only on showResignDialog. Cancel and an
    // outside tap both go through dismissResignDialog.
    if (uiState.showResignDialog) {
        // Confirming only calls confirmResign. The dialog stays open until the model clears
        // showResignDialog.
        AlertDialog(
            onDismissRequest = { model.dismissResignDialog() },
            title = { Text(stringResource(R.string.words_detail_resign_title)) },
            text = { Text(stringResource(R.string.words_detail_resign_message)) },
            confirmButton = {
                TextButton(
                    onClick = { model.confirmResign() },
                    enabled = !uiState.isResigning,
                ) {
                    // While the resign request runs, the confirm button is disabled and shows a
                    // small spinner in place of its label, so a second tap cannot send another
                    // request.
                    if (uiState.isResigning) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp).testTag("words-resign-inflight"),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.error,
                        )
                    } else {
                        // The confirm label uses the error color to mark the action as
                        // destructive, matching the spinner color used while the request runs.
                        Text(stringResource(R.string.words_detail_action_resign), color = MaterialTheme.colorScheme.error)
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { model.dismissResignDialog() }) { Text(stringResource(R.string.words_detail_cancel)) }
            },
        )
    }
}

/**
 * The opt-in is needed for ModalBottomSheet and TopAppBar-era Material3 APIs used below. This
 * function derives turn, draft and button flags from the game and the UI state. It also owns every
 * piece of drag-and-drop state and the ghost tile overlay.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GameDetailContent(
    state: WordsGameDetailUiState,
    game: Game,
    model: WordsGameViewModel,
    @Suppress("UNUSED_PARAMETER") onOpenNotifications: () -> Unit,
) {
    // myIdentity is passed to the chat as the member id that marks my own messages and moves.
    val myIdentity = state.myIdentity
    // Only the exact status string "active" counts as running. Any other value hides the rack and
    // composer and removes turn-based menu items.
    val isActive = game.status == "active"
    // For example, current_turn 2 and my_player_number 2 give true on an active game. A finished
    // game gives false whatever the turn values are.
    val isMyTurn = isActive && game.current_turn == game.my_player_number

    // The board string is parsed again only when it changes, not on every recomposition triggered
    // by drag or chat state.
    val parsedBoard = remember(game.board) { parseBoard(game.board) }
    // The message is read in composition because deriveMoveDraft is a plain function. It is also a
    // remember key, so a locale change re-derives the draft.
    val invalidMoveMsg = stringResource(R.string.words_detail_invalid_move)
    // The draft is recomputed when the parsed board, the pending placements or the message change.
    // This keeps word and score previews in step with each placement.
    val draft = remember(parsedBoard, state.pendingPlacements, invalidMoveMsg) {
        deriveMoveDraft(parsedBoard, state.pendingPlacements, invalidMoveMsg)
    }

    // Words and their scores are listed only for a READY draft. Any other status yields an empty
    // list, so the composer has nothing to show for an incomplete move.
    val draftWords = remember(draft) {
        if (draft.status == DraftStatus.READY) {
            // This depends on result being non-null whenever the status is READY.
            draft.result!!.wordsFormed.map { it.word to it.score }
        } else emptyList()
    }
    // The score likewise falls back to 0 for any draft that is not READY.
    val draftScore = remember(draft) {
        if (draft.status == DraftStatus.READY) draft.result!!.totalScore else 0
    }

    // Submitting needs my turn, no exchange in progress, a READY draft and neither a submit nor a
    // validation in flight. Any single failing condition disables the button.
    val canSubmit = isMyTurn && !state.exchangeMode &&
            draft.status == DraftStatus.READY && !state.isSubmittingMove && !state.isValidating
    // Recall does not depend on the draft status or on exchange mode. It only needs my turn, at
    // least one pending tile and no submit in flight.
    val canRecall = isMyTurn && state.pendingPlacements.isNotEmpty() && !state.isSubmittingMove

    // Only my identity is known, not my username, so the header finds me by my_player_number.
    val headerModel = buildHeaderModel(game, myName = "")

    // ── Drag-and-drop state ────────────────────────────────────────────────
    // Board and rack bounds as reported by their composables.
    val boardGlobalBounds = remember { mutableStateOf<Rect?>(null) }
    // The cell size stays 0 until the board reports it. At 0, resolveTarget never returns a board
    // cell and the ghost tile uses its 40dp fallback.
    val boardCellSize = remember { mutableStateOf(0f) }
    // Rack container bounds, checked before the board in resolveTarget.
    val rackGlobalBounds = remember { mutableStateOf<Rect?>(null) }
    // Bounds of each rack slot in rack order. An empty list makes any drop over the rack resolve
    // to None.
    val rackSlotBounds = remember { mutableStateOf<List<Rect>>(emptyList()) }
    // Live drag pointer position.
    val dragPointer = remember { mutableStateOf<Offset?>(null) }
    // What is being dragged (drives the ghost tile's glyph).
    val dragGlyph = remember { mutableStateOf<Char?>(null) }
    // The raw rack character, with '_' for a blank, is kept alongside the display glyph. The ghost
    // needs both: the glyph for its label and the raw tile for the value lookup and the blank
    // rules.
    val dragRackTile = remember { mutableStateOf<Char?>(null) }
    // Position of this overlay within the window root; used to place the ghost tile.
    val rootOffset = remember { mutableStateOf(Offset.Zero) }

    // BoxWithConstraints exposes maxWidth for the wide or narrow choice. The same box is the
    // overlay the ghost tile is positioned in.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned {
                // This runs after each layout pass, so the origin stays current if the content
                // moves, for example after the top bar or the insets change.
                rootOffset.value = it.boundsInRoot().topLeft
            },
    ) {
        // At 600dp or more the chat moves to a fixed side panel and the header's chat button is
        // dropped.
        val isWide = maxWidth >= 600.dp

        // Track whether the bottom sheet is open (for narrow mode)
        val showSheet = remember { mutableStateOf(false) }

        // The Row holds the main column and, on wide screens only, the side panel. The ghost and
        // the sheet are siblings of the Row, not children of it.
        Row(modifier = Modifier.fillMaxSize()) {
            // Main content (left side — full width on narrow screens)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 4.dp),
            ) {
                // onToggleExchange chooses between cancel and enter from the current exchangeMode.
                // onOpenChat is passed as null on wide screens, and the header then leaves out the
                // chat button.
                WordsGameHeader(
                    header = headerModel,
                    game = game,
                    isMyTurn = isMyTurn,
                    pendingCount = state.pendingPlacements.size,
                    exchangeMode = state.exchangeMode,
                    isActive = isActive,
                    isRematchInflight = state.isCreatingRematch,
                    onShuffle = { model.shuffleRack() },
                    onPass = { model.passTurn() },
                    onToggleExchange = { if (state.exchangeMode) model.cancelExchange() else model.enterExchangeMode() },
                    onResign = { model.openResignDialog() },
                    onRematch = { model.rematch() },
                    onDelete = { model.deleteGame() },
                    onOpenChat = if (!isWide) { { showSheet.value = true } } else null,
                )

                // Board
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Drags can start only from a cell that holds one of my pending placements.
                    // Committed board tiles are ignored because the lookup in onDragStart returns
                    // null for them. Drag end and cancel share the same helpers as the rack.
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
                                // The model is told about the drag source before the local states
                                // are set, so dragSource and the ghost appear in the same frame.
                                model.onBoardDragStart(r, c)
                                // The placed letter is shown in upper case. For a blank that was
                                // already assigned a letter, this is that letter while the rack
                                // tile below stays '_'.
                                dragGlyph.value = placement.letter.uppercaseChar()
                                dragRackTile.value = placement.rackTile
                                // Setting the pointer last completes the three values the ghost
                                // needs, since it draws only when glyph, tile and pointer are all
                                // non-null.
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
                    // This is the same Row as the imported one, written with its full name. It
                    // centers the capped column horizontally.
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        // The column is capped at 576dp, so rack and composer do not stretch
                        // across very wide main areas.
                        Column(modifier = Modifier.widthIn(max = 576.dp)) {
                            // dragIndex is set only while the drag source is a rack slot. A board
                            // drag leaves it null, so no rack slot is marked as being dragged.
                            TileRack(
                                rackTiles = state.rackTiles,
                                selectedRackIndex = state.selectedRackIndex,
                                onSelect = { index -> model.selectRackTile(index) },
                                enabled = isMyTurn,
                                exchangeMode = state.exchangeMode,
                                exchangeSelected = state.exchangeSelected,
                                onToggleExchange = { index -> model.toggleExchange(index) },
                                dragIndex = (state.dragSource as? DragSource.Rack)?.index,
                                onDragStart = { index, pos ->
                                    val tile = state.rackTiles.getOrNull(index)
                                    if (tile != null) {
                                        // getOrNull guards against an index beyond the current
                                        // rack, in which case the drag is not started at all.
                                        model.onRackDragStart(index)
                                        // A blank '_' is shown as '?' while any other tile is
                                        // upper-cased, so 'e' becomes 'E'.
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

                            // The composer only receives values already derived above, such as the
                            // draft, words, score and enable flags. Its buttons call straight into
                            // the model.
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
                // The side panel has a fixed 320dp width, and the main column takes the rest
                // through its weight.
                Surface(
                    modifier = Modifier
                        .width(320.dp)
                        .fillMaxHeight(),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    // The same chat content is reused in the narrow-screen sheet through
                    // GameDetailSheetContent.
                    GameDetailSideContent(state = state, myIdentity = myIdentity, model = model)
                }
            }
        }

        // ── Drag ghost (above everything, follows the pointer) ──────────────
        // Ghost tile size matches the board cell while the pointer is over
        // the board, and falls back to 40dp otherwise.
        val glyph = dragGlyph.value
        // All three values are read once per recomposition. finishDrag and cancelDrag clear them
        // together, which removes the ghost.
        val tile = dragRackTile.value
        // The pointer is updated on every drag move, so the ghost recomposes and follows it.
        val ptr = dragPointer.value
        // If any of the three is missing, nothing is drawn, for example between a drag start that
        // found no tile and the next drag.
        if (glyph != null && tile != null && ptr != null) {
            // Density is needed to convert between the board's cell size in pixels and dp for the
            // Modifier.size call.
            val density = LocalDensity.current
            // The board hit-test uses the raw pointer; only the ghost
            // placement is made relative to the overlay origin.
            val boardRect = boardGlobalBounds.value
            // The same raw pointer value serves the board hit test below and, after the origin is
            // subtracted, the ghost offset.
            val pointerLocal = ptr
            // Over a measured board the ghost takes the board's cell size. Anywhere else it uses
            // 40dp converted to pixels, for example 100px at density 2.5.
            val cellPx = when {
                boardRect != null &&
                    boardRect.contains(pointerLocal) &&
                    boardCellSize.value > 0f -> boardCellSize.value
                else -> with(density) { 40.dp.toPx() }
            }
            // The dp size drives both the Box size and the glyph font sizes below.
            val cellDp = with(density) { cellPx.toDp() }
            // Origin of this overlay within the window root; the drag
            // pointer is converted to overlay-local by subtracting it.
            val ox = rootOffset.value.x
            // This is the overlay's top-left within the root, recorded by onGloballyPositioned
            // above.
            val oy = rootOffset.value.y
            // Subtracting the origin and half a cell puts the tile's center under the pointer. For
            // example, pointer (300, 500), origin (0, 80) and cell 40 give a top-left of (280,
            // 400).
            val centered = pointerLocal - Offset(ox + cellPx / 2f, oy + cellPx / 2f)
            // zIndex 10 draws the ghost above the Row sibling. Placing it through the offset
            // lambda keeps pointer moves in the layout phase.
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
                // An unassigned blank being dragged from the rack has an empty main label. Its '?'
                // is drawn separately below in a muted style.
                val tileLabel = when {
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
                // A blank never shows a value, so a blank already placed and dragged from the
                // board shows its assigned letter with no number.
                if (tile != '_') {
                    // The value is looked up from the raw rack character, not from the upper-cased
                    // glyph.
                    val value = getLetterValue(tile)
                    // A value of 0 or less draws no corner number.
                    if (value > 0) {
                        // At a 40dp cell the value text is 7.2sp and the main glyph is 16sp, since
                        // both scale with cellDp.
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
                } else if (glyph == '?') {
                    // An unassigned blank being dragged shows a small gray "?" with no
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
            // skipPartiallyExpanded makes the sheet open straight to its full height.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            // Dismissing the sheet resets showSheet, so the header button can open it again.
            ModalBottomSheet(
                onDismissRequest = { showSheet.value = false },
                sheetState = sheetState,
            ) {
                // The sheet content is the same chat as the wide side panel, placed in a
                // fixed-height box.
                GameDetailSheetContent(state = state, myIdentity = myIdentity, model = model)
            }
        }
    }
}

// Over the rack, picks the slot whose centre is horizontally closest to the offset;
// over the board, picks the cell under the offset on the 15x15 grid.
private fun resolveTarget(
    rackBoundsState: MutableState<Rect?>,
    rackSlotsState: MutableState<List<Rect>>,
    boardBoundsState: MutableState<Rect?>,
    cellSizeState: MutableState<Float>,
    offset: Offset,
): DropTarget {
    // The rack is tested first, so a point that falls inside both rack and board bounds counts as
    // a rack drop.
    val rackBounds = rackBoundsState.value
    if (rackBounds != null && rackBounds.contains(offset)) {
        val slots = rackSlotsState.value
        // Without measured slots a drop over the rack does nothing.
        if (slots.isEmpty()) return DropTarget.None
        // The index starts at 0. If every slot is Rect.Zero, the loop skips them all and the drop
        // goes to slot 0.
        var bestIdx = 0
        var bestDx = Float.MAX_VALUE
        for ((i, r) in slots.withIndex()) {
            // Rect.Zero marks a slot that has not reported real bounds and is left out of the
            // search.
            if (r == Rect.Zero) continue
            // Only the horizontal distance is used. For example, centers 20, 60 and 100 with x at
            // 70 give distances 50, 10 and 30, so the drop goes to slot 1.
            val cx = (r.left + r.right) / 2f
            val dx = abs(offset.x - cx)
            // The strict less-than keeps the earlier slot when two slots are equally close.
            if (dx < bestDx) {
                bestDx = dx
                bestIdx = i
            }
        }
        // The returned index is always within the slots list, though it may point at a slot that
        // was skipped as unmeasured.
        return DropTarget.RackSlot(bestIdx)
    }
    // The board is only considered after the rack test has failed.
    val boardBounds = boardBoundsState.value
    val cellSize = cellSizeState.value
    // A cell size of 0 means the board has not reported its layout, and the drop resolves to None.
    if (boardBounds != null && boardBounds.contains(offset) && cellSize > 0f) {
        // Integer division picks the column. With left 10, cell 20 and x at 75, (75 - 10) / 20 =
        // 3.25 gives column 3. coerceIn keeps a point on the right or bottom edge at 14.
        val col = ((offset.x - boardBounds.left) / cellSize).toInt().coerceIn(0, 14)
        val row = ((offset.y - boardBounds.top) / cellSize).toInt().coerceIn(0, 14)
        return DropTarget.BoardCell(row, col)
    }
    // A drop outside both areas yields None, and finishDrag then treats it as a plain drag end.
    return DropTarget.None
}

/**
 * Ends a drag by resolving the last pointer position and calling the matching view model drop
 * handler. It then clears the pointer and both drag character states, so the ghost disappears
 * after the model has handled the drop.
 */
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
    // The pointer is read before anything is cleared, since resolveTarget needs the position where
    // the drag ended.
    val offset = dragOffsetState.value
    // A missing pointer, for example when the drag start was ignored, resolves to None.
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
    // Exactly one model method is called for each drop, chosen by the kind of target.
    when (target) {
        is DropTarget.BoardCell -> model.onDropOnBoard(target.row, target.col)
        is DropTarget.RackSlot -> model.onDropOnRack(target.index)
        // For None, onDragEnd is called, the same path that cancelDrag takes.
        DropTarget.None -> model.onDragEnd()
    }
    // Clearing happens after the model call, whichever target was chosen.
    dragOffsetState.value = null
    rackLetterState.value = null
    boardLetterState.value = null
}

/**
 * Aborts a drag without resolving any drop target. It always calls onDragEnd and clears the same
 * three local states as finishDrag.
 */
private fun cancelDrag(
    model: WordsGameViewModel,
    dragOffsetState: MutableState<Offset?>,
    rackLetterState: MutableState<Char?>,
    boardLetterState: MutableState<Char?>,
) {
    // The model is notified first, then the local drag states are cleared so the ghost goes away.
    model.onDragEnd()
    dragOffsetState.value = null
    rackLetterState.value = null
    boardLetterState.value = null
}

/**
 * Turns the header model into the shared GameHeader and adds the chat button and the overflow menu
 * as its actions.
 */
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
    // myTurn is null for a game that is not active, so the header shows no turn state once the
    // game has ended.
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
                // The button is present only when onOpenChat is non-null, which happens only on
                // narrow screens.
                IconButton(onClick = onOpenChat) {
                    Icon(
                        Icons.Filled.ChatBubbleOutline,
                        contentDescription = stringResource(R.string.words_detail_action_open_chat),
                    )
                }
            }
            val menuExpanded = remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.TopStart) {
                // The expanded flag is remembered inside the actions slot and is also passed to
                // the menu, which closes it on each item click.
                IconButton(onClick = { menuExpanded.value = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.words_detail_action_more))
                }
                // A tap outside the menu closes it without running any action.
                DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                    // The menu receives the same callbacks as the header, and the choice of items
                    // is made inside WordsGameHeaderMenu.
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

// Chat area of the game detail screen: a title row, the message panel and the input field.
@Composable
private fun GameChatColumn(
    messages: List<GameMessage>,
    myMemberId: String,
    isPlayer: Boolean,
    onSendChat: (String) -> Unit,
    isSending: Boolean,
) {
    // Each GameMessage is copied into the shared component's message type by position, so the
    // argument order must match that constructor. The mapping is redone only when the list
    // changes.
    val chatMessages = remember(messages) {
        messages.map {
            GameChatMessage(it.id, it.game, it.member, it.name, it.body, it.type, it.event, it.created)
        }
    }

    // The draft text survives recomposition but is held only in remember, so a configuration
    // change starts it empty.
    var chatText by remember { mutableStateOf("") }

    // The column fills the height it is given, and the message panel below takes whatever the
    // title row and input leave.
    Column(
        modifier = Modifier.fillMaxHeight().fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title row is fixed, and only the panel below it scrolls or grows.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = (12).dp, vertical = (8).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.words_detail_chat_title),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }

        // The weight gives the panel all space left between the title row and the input field.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Waiting-room, deletion and moderation features are switched off with fixed values
            // and no-op callbacks. Only the header and content slots are customised.
            GameChatPanel(
                messages = chatMessages,
                myMemberId = myMemberId,
                isPlayer = isPlayer,
                isWaitingRoom = false,
                gameDeleted = false,
                canModerate = false,
                onToggleWaitingRoom = {},
                onRemove = {},
                messageHeader = { msg, highlighted ->
                    // Move and system rows say who in their own text.
                    if (msg.type != "chat") return@GameChatPanel {}
                    {
                        Text(
                            text = msg.name,
                            fontWeight = if (highlighted) FontWeight.Bold else null,
                        )
                    }
                },
                messageContent = { msg ->
                    {
                        // A move row is marked as my own when its member equals myMemberId. A
                        // "system" row goes to WordsSystemRow, and any other type shows the raw
                        // body.
                        when (msg.type) {
                            "move" -> WordsMoveRow(msg, isOwnMove = msg.member == myMemberId)
                            "system" -> WordsSystemRow(msg)
                            else -> Text(text = msg.body)
                        }
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Send only acts on non-blank text. The text is passed as typed, without trimming.
        GameChatInput(
            value = chatText,
            onValueChange = { chatText = it },
            onSend = {
                if (chatText.isNotBlank()) {
                    // The callback is given the current text before the field is cleared.
                    onSendChat(chatText)
                    // The field is cleared right after the call, whatever the outcome of the send.
                    chatText = ""
                }
            },
            isSending = isSending,
        )
    }
}

/**
 * Draws a move entry as a small centered line instead of a chat bubble, with wording that depends
 * on whether the move is mine.
 */
@Composable
private fun WordsMoveRow(
    message: GameChatMessage,
    isOwnMove: Boolean,
) {
    // My own moves use a string with only the move body, while others also pass the player's name.
    val text = if (isOwnMove) {
        stringResource(R.string.words_detail_chat_you_played, message.body)
    } else {
        stringResource(R.string.words_detail_chat_player_played, message.name, message.body)
    }
    // The row is centered across the full width, which sets move lines apart from chat messages.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // The dimmed color and 11sp label style keep move lines less prominent than chat text.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp),
        )
    }
}

/**
 * Draws a system entry as a centered muted line. Only the "resign" event is localized, from the
 * shared app resources with the player's name, and every other event shows its body as sent.
 */
@Composable
private fun WordsSystemRow(message: GameChatMessage) {
    // The body is the fallback for any event other than "resign", including a missing event.
    val text = when (message.event) {
        "resign" -> stringResource(org.telvara.android.R.string.game_system_resign, message.name)
        else -> message.body
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // Alpha 0.6 makes system lines slightly fainter than move lines, which use 0.7.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp),
        )
    }
}

/**
 * This is composable because it reads LocalContext and uses remember. It builds display data for
 * the header: the opponents title, a status line and one entry per player with score, turn flag
 * and a you-flag.
 */
@Composable
private fun buildHeaderModel(game: Game, myName: String): WordsHeaderModel {
    // The context supplies formatted strings inside the lambdas, which run outside composition.
    val context = LocalContext.current
    // Fall back to a generic string resource keyed by player number so
    // missing names can't render as empty.
    val playerName = remember(game, context) {
        { number: Int ->
            val raw = when (number) {
                // Players 1 and 2 use their name fields directly, while the nullable fields for
                // players 3 and 4 become empty strings. Any other number is empty as well.
                1 -> game.player1_name
                2 -> game.player2_name
                3 -> game.player3_name ?: ""
                4 -> game.player4_name ?: ""
                else -> ""
            }
            // A blank name falls back to a numbered string. For example, player 3 with no name
            // gets the fallback formatted with 3.
            if (raw.isBlank()) context.getString(R.string.words_detail_player_fallback, number) else raw
        }
    }

    // Match by name first, fall back to my_player_number when no name is known.
    val rawNameForPlayer = remember(game) {
        { number: Int ->
            when (number) {
                // This returns the player's raw identity field rather than the display name, and
                // is used for matching against myName and the winner.
                1 -> game.player1
                2 -> game.player2
                3 -> game.player3 ?: ""
                4 -> game.player4 ?: ""
                else -> ""
            }
        }
    }
    // With a non-empty myName the player is matched by raw name. Otherwise only the seat equal to
    // my_player_number counts as mine.
    val isCurrentUser = remember(myName, rawNameForPlayer, game) {
        { number: Int ->
            if (myName.isNotEmpty()) rawNameForPlayer(number) == myName
            else number == game.my_player_number
        }
    }

    // winner is compared as a raw player value, not as a display name.
    val winner = game.winner
    // Winner is a username - compare directly
    val isCurrentUserWinner = when {
        winner == null -> false
        // When myName is empty, my raw name is looked up by my seat and compared with the winner.
        myName.isNotEmpty() -> winner == myName
        else -> winner == rawNameForPlayer(game.my_player_number)
    }

    // Show all non-you players (get player names, exclude players that match current user)
    val playersInGame = (1..game.player_count).filter { !isCurrentUser(it) }
    // This wraps playerName so it can be passed to map as a function value.
    val playerDisplayName = remember(playerName) { { n: Int -> playerName(n) } }
    // Non-mine players are joined with commas. With more than two players the count is added, for
    // example "A, B (3p)".
    val opponentsLabel = playersInGame.map(playerDisplayName).joinToString(", ")
        .let { if (game.player_count > 2) "$it (${game.player_count}p)" else it }

    // The status is chosen by the raw status string. Any value other than "active" or "finished"
    // is treated as a resignation result.
    val statusLabel = when (game.status) {
        "active" ->
            if (game.current_turn == game.my_player_number) {
                // My move is shown when the current turn equals my seat.
                context.getString(R.string.words_detail_status_your_move)
            } else {
                // Name the player who is currently taking their turn
                context.getString(R.string.words_detail_status_opponent_move, playerName(game.current_turn))
            }
        "finished" ->
            if (isCurrentUserWinner) {
                // My win comes first, otherwise the winning seat is searched for by raw name.
                context.getString(R.string.words_detail_status_you_win)
            } else {
                // Find which player number (1..player_count) has the winner's username and display it
                (1..game.player_count).firstOrNull { rawNameForPlayer(it) == game.winner }
                    ?.let { winnerNum ->
                        // Opponent won
                        context.getString(R.string.words_detail_status_winner_wins, playerName(winnerNum))
                    }
                    ?: context.getString(R.string.words_detail_status_game_over)
            }
        else ->
            if (isCurrentUserWinner) {
                // Opponent resigned
                context.getString(R.string.words_detail_status_opponent_resigned)
            } else {
                // I resigned
                context.getString(R.string.words_detail_status_you_resigned)
            }
    }

    // One entry is built per seat from 1 to player_count, in seat order.
    val headerPlayers = (1..game.player_count).map { number ->
        val score = when (number) {
            // Scores are picked by seat, and seats outside 1 to 4 score 0.
            1 -> game.player1_score; 2 -> game.player2_score
            // These two branches cover seats 3 and 4 in the same when.
            3 -> game.player3_score; 4 -> game.player4_score
            else -> 0
        }
        // The mine flag decides both the "you" label and the isMe flag passed on to the header
        // stat.
        val mine = isCurrentUser(number)
        // My own entry shows the "you" label in place of my name.
        val displayName = if (mine) context.getString(R.string.words_detail_label_you) else playerName(number)
        // Only the seat whose turn it is in an active game is marked as on turn.
        val isActive = game.status == "active" && game.current_turn == number
        // Pass the player number through along with the name.
        WordsHeaderPlayer(number, displayName, score, isActive, mine)
    }

    // The tiles-left label is formatted from bag_count.
    return WordsHeaderModel(
        title = opponentsLabel,
        status = statusLabel,
        players = headerPlayers,
        tilesLeftLabel = context.getString(R.string.words_detail_label_tiles_left, game.bag_count),
    )
}

/**
 * This is internal, so other screens in the module can reuse the same back button.
 */
@Composable
internal fun GameBackNavigationIcon(onBack: () -> Unit) {
    // The icon only calls onBack, and navigation itself stays with the caller.
    IconButton(onClick = onBack) {
        // The arrow is auto-mirrored, so it points the other way in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(org.telvara.android.R.string.common_back))
    }
}

/** The game's chat in the side panel of a wide screen. */
@Composable
private fun GameDetailSideContent(state: WordsGameDetailUiState, myIdentity: String, model: WordsGameViewModel) {
    // Messages are sorted by MessagesByCreatedComparator again only when the list changes.
    // isPlayer is true only for a positive seat, so a missing game counts as 0 and gives false.
    GameChatColumn(
        messages = remember(state.messages) { state.messages.sortedWith(MessagesByCreatedComparator()) },
        myMemberId = myIdentity,
        isPlayer = (state.game?.my_player_number ?: 0) > 0,
        onSendChat = { model.sendChat(it) },
        isSending = state.isSendingChat,
    )
}

/** The game's chat in the bottom sheet of a narrow screen. */
@Composable
private fun GameDetailSheetContent(state: WordsGameDetailUiState, myIdentity: String, model: WordsGameViewModel) {
    // The 480dp box gives the chat column a fixed height inside the sheet, for its weighted
    // message panel to divide.
    Box(Modifier.fillMaxWidth().height(480.dp)) {
        // The same side content is used unchanged, so chat behaves alike in the panel and in the
        // sheet.
        GameDetailSideContent(state, myIdentity, model)
    }
}

/** The game's actions: on my turn pass and exchange, while it runs shuffle and resign, once it ends rematch; delete always. */
@Composable
private fun WordsGameHeaderMenu(
    isActive: Boolean,
    isMyTurn: Boolean,
    onShuffle: () -> Unit,
    pendingCount: Int,
    onPass: () -> Unit,
    onToggleExchange: () -> Unit,
    onResign: () -> Unit,
    isRematchInflight: Boolean,
    onRematch: () -> Unit,
    onDelete: () -> Unit,
    menuExpanded: MutableState<Boolean>,
    exchangeMode: Boolean,
) {
    // Each item closes the menu first and then runs its action, so the menu is already gone when a
    // dialog or navigation follows.
    @Composable
    fun item(label: Int, enabled: Boolean = true, onClick: () -> Unit) {
        // The label is a string resource id, resolved at composition time.
        DropdownMenuItem(
            text = { Text(stringResource(label)) },
            enabled = enabled,
            onClick = {
                menuExpanded.value = false
                onClick()
            },
        )
    }
    // Shuffle and resign appear only while the game is active, and rematch only when it is not.
    if (isActive) {
        item(R.string.words_detail_action_shuffle, onClick = onShuffle)
        // Pass and exchange additionally need my turn.
        if (isMyTurn) {
            item(R.string.words_detail_action_pass, onClick = onPass)
            // The exchange item switches its label between entering and cancelling exchange,
            // following exchangeMode.
            val exchangeLabel = if (exchangeMode) R.string.words_detail_action_cancel_exchange else R.string.words_detail_action_exchange
            // Entering exchange is enabled only with no pending placements. In exchange mode the
            // item stays enabled so it can be cancelled.
            item(exchangeLabel, enabled = pendingCount == 0 || exchangeMode, onClick = onToggleExchange)
        }
        item(R.string.words_detail_action_resign, onClick = onResign)
    } else {
        // Rematch is disabled while a rematch request is in flight.
        item(R.string.words_detail_action_rematch, enabled = !isRematchInflight, onClick = onRematch)
    }
    // Delete appears whatever the game's state or turn.
    item(R.string.words_detail_action_delete, onClick = onDelete)
}
