/*
 * Holds one game's screen state in a single StateFlow that every method rewrites through update.
 * Composables only read uiState and call these methods. Server actions go through act, which sets
 * a busy flag, runs the repository call and passes the returned game view to apply. apply replaces
 * the game and chat, and it resets the draft unless the board, the turn and my tiles are
 * unchanged. Local edits only move tiles between rackTiles and pendingPlacements, so the two
 * together always hold the same tiles. The dictionary check runs on its own job, and each call to
 * refreshWordValidation cancels the one before.
 */
package org.telvara.words.ui.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.words.api.GameViewResponse
import org.telvara.words.engine.DraftStatus
import org.telvara.words.engine.Placement
import org.telvara.words.engine.createDraftSignature
import org.telvara.words.engine.deriveMoveDraft
import org.telvara.words.engine.parseBoard
import org.telvara.words.repository.WordsRepository
import javax.inject.Inject

/** One game: the board with my tiles laid this turn, my rack, the moves I can make and the game's chat. */
@HiltViewModel
class WordsGameViewModel @Inject constructor(
    val repository: WordsRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Read once from the navigation arguments; an absent id becomes an empty string rather than
     * null, and every repository call below uses it.
     */
    private val gameId: String = savedStateHandle.get<String>("gameId").orEmpty()

    /**
     * Internal, so it can be written from within the module; uiState exposes the same flow
     * read-only.
     */
    internal val _uiState = MutableStateFlow(WordsGameDetailUiState())
    val uiState: StateFlow<WordsGameDetailUiState> = _uiState.asStateFlow()

    /**
     * The running dictionary lookup, kept so the next call can cancel it.
     */
    private var validationJob: Job? = null

    /** The cell and rack slot of a blank waiting for its letter. */
    private var blankTarget: Triple<Int, Int, Int>? = null

    /**
     * Shows loading, fetches the whole game view and applies it; on failure, loading ends and the
     * error is set while the previously loaded game stays shown.
     */
    fun refresh() = act({ it.copy(isLoading = true) }, { it.copy(isLoading = false) }) { apply(repository.game(gameId)) }

    /** Every tile laid, the board and the game chat as the server now has them. */
    private fun apply(view: GameViewResponse) = _uiState.update { s ->
        val mine = s.rackTiles + s.pendingPlacements.map { it.rackTile }
        // A refresh that finds the same turn keeps the tiles laid this turn and the rack's order.
        val same = s.game?.board == view.game.board && s.game?.current_turn == view.game.current_turn &&
            mine.sorted() == view.rack.toList().sorted()
        // Server data always replaces the game, chat and identity, and a successful view clears
        // any earlier error.
        val base = s.copy(game = view.game, messages = view.messages, myIdentity = view.identity, isLoading = false, error = null)
        // Example: a rack of A,B with a pending C gives mine A,B,C; a server rack of C,A,B on the
        // same board and turn matches after sorting, so the local rack order and the laid C are
        // kept.
        if (same) {
            base
        } else {
            // Otherwise, for example after my move is accepted and the board changes, the rack
            // comes from the server and every draft field resets, including exchange picks and
            // word results.
            base.copy(
                rackTiles = view.rack.toList(), pendingPlacements = emptyList(), selectedRackIndex = null,
                exchangeMode = false, exchangeSelected = emptySet(), validatedWords = emptyMap(),
            )
        }
    }

    /** Runs [block] with [start] applied, then [done]; a failure ends as [done] with the error. */
    private fun act(
        start: (WordsGameDetailUiState) -> WordsGameDetailUiState,
        done: (WordsGameDetailUiState) -> WordsGameDetailUiState,
        block: suspend () -> Unit,
    ) {
        // Runs on viewModelScope, so the work stops when the view model is cleared.
        viewModelScope.launch {
            _uiState.update(start)
            try {
                block()
                // done runs only after block returns, so the busy flag stays set through both the
                // server call and apply.
                _uiState.update(done)
            } catch (e: Exception) {
                // done still runs on failure, so the busy flag is cleared either way; the error is
                // converted with toMochiError for display.
                _uiState.update { done(it).copy(error = e.toMochiError()) }
            }
        }
    }

    /** Looks the words of the pending tiles up in the game's dictionary, after the draft settles. */
    fun refreshWordValidation() {
        // Stops the lookup for an earlier draft before doing anything else.
        validationJob?.cancel()
        val s = _uiState.value
        // With no game loaded there is nothing to check, and the state is left as it is.
        val game = s.game ?: return
        // The draft is derived from the committed board plus my pending tiles.
        val draft = deriveMoveDraft(parseBoard(game.board), s.pendingPlacements, "")
        // In exchange mode, or with a draft that is not READY, the results are emptied; with the
        // map empty and nothing running, wordValidationState reads UNKNOWN.
        if (s.exchangeMode || draft.status != DraftStatus.READY) {
            _uiState.update { it.copy(validatedWords = emptyMap(), isValidating = false, validationPending = false) }
            return
        }
        // The !! relies on a READY draft carrying a result; distinct means a word formed twice is
        // looked up once.
        val words = draft.result!!.wordsFormed.map { it.word }.distinct()
        // Clearing the old results and setting isValidating makes wordValidationState UNKNOWN, and
        // makes submitMove refuse until the lookup finishes.
        _uiState.update { it.copy(validatedWords = emptyMap(), isValidating = true, validationPending = false) }
        // A signature of the board and pending tiles as they are now, handed to the lookup
        // together with the game's language.
        val signature = createDraftSignature(game.board, s.pendingPlacements)
        validationJob = viewModelScope.launch { validateUniqueWords(this, words, this@WordsGameViewModel, signature, game.language) }
    }

    /**
     * An incoming move is handled by reloading the whole game view from the server.
     */
    fun applyIncomingMove(move: JsonElement?, made: JsonElement, top: JsonElement?, finished: Boolean, skip: Boolean) = refresh()

    fun applyIncomingEnd(note: String, top: JsonElement?) = refresh()

    /** My own rematch leaves for the new game (its socket echo is ignored); another player's shows in the game's chat. */
    fun applyRematchCreated(note: String, rematchKey: String, fromWs: Boolean, sentByUserId: String) {
        // A rematch created from this screen is recorded in createdRematchId until consumeRematch
        // clears it.
        if (!fromWs) {
            _uiState.update { it.copy(createdRematchId = rematchKey) }
        } else if (sentByUserId != _uiState.value.myIdentity) {
            refresh()
        }
    }

    fun applyGameDeleted() = _uiState.update { it.copy(gameDeleted = true) }

    fun consumeRematch() = _uiState.update { it.copy(createdRematchId = null) }

    /**
     * Tapping the selected tile again deselects it.
     */
    fun selectRackTile(index: Int) = _uiState.update {
        it.copy(selectedRackIndex = if (it.selectedRackIndex == index) null else index)
    }

    /** Lays the selected rack tile on an empty cell; a blank first asks for its letter. */
    fun placeAtCursor(row: Int, col: Int) {
        val s = _uiState.value
        // Does nothing without a selection, a tile at that index or a loaded game. It also refuses
        // a cell that holds a committed or a pending tile.
        val index = s.selectedRackIndex ?: return
        val tile = s.rackTiles.getOrNull(index) ?: return
        val game = s.game ?: return
        if (parseBoard(game.board)[row, col] != null || s.pendingPlacements.any { it.row == row && it.col == col }) return
        // A blank ('_') is parked in blankTarget and the letter prompt opens; selectBlankLetter
        // lays it later.
        if (tile == '_') {
            blankTarget = Triple(row, col, index)
            _uiState.update { it.copy(blankPromptOpen = true) }
        } else {
            lay(row, col, index, tile)
        }
    }

    /**
     * The placement keeps both the upper-cased letter it plays and the rack tile it came from.
     * Example: on rack [A,_,C], laying index 1 as 'e' adds a placement with letter 'E' and rack
     * tile '_', leaving [A,C].
     */
    private fun lay(row: Int, col: Int, index: Int, letter: Char) = _uiState.update {
        val tile = it.rackTiles[index]
        it.copy(
            pendingPlacements = it.pendingPlacements + Placement(row, col, letter.uppercaseChar(), tile),
            rackTiles = it.rackTiles.filterIndexed { i, _ -> i != index },
            selectedRackIndex = null,
        )
    }

    fun selectBlankLetter(letter: Char) {
        // lay reads the rack at the index saved when the prompt opened, so the rack must not
        // change while the prompt is open.
        blankTarget?.let { (row, col, index) -> lay(row, col, index, letter) }
        // The prompt closes and the saved target clears whether or not a letter was laid.
        cancelBlankPrompt()
    }

    fun cancelBlankPrompt() {
        blankTarget = null
        _uiState.update { it.copy(blankPromptOpen = false) }
    }

    /** Takes a tile laid this turn back to the rack, at [at] or at its end. */
    fun removePlacement(row: Int, col: Int, at: Int? = null) = _uiState.update { s ->
        val p = s.pendingPlacements.firstOrNull { it.row == row && it.col == col } ?: return@update s
        // at is clamped to the rack's bounds, and null appends. Example: on rack [A,B], at = 5
        // becomes 2, so the tile goes last.
        val rack = s.rackTiles.toMutableList().apply { add((at ?: size).coerceIn(0, size), p.rackTile) }
        // Returning rackTile rather than the letter puts a blank back on the rack as '_'.
        s.copy(pendingPlacements = s.pendingPlacements - p, rackTiles = rack, selectedRackIndex = null)
    }

    fun recallPlacements() = _uiState.update {
        // Recalled tiles go to the end of the rack in the order they were laid.
        it.copy(rackTiles = it.rackTiles + it.pendingPlacements.map { p -> p.rackTile }, pendingPlacements = emptyList(), selectedRackIndex = null)
    }

    /**
     * The selection is cleared because the selected index would now point at a different tile.
     */
    fun shuffleRack() = _uiState.update { it.copy(rackTiles = it.rackTiles.shuffled(), selectedRackIndex = null) }

    fun onRackDragStart(index: Int) = _uiState.update { it.copy(dragSource = DragSource.Rack(index)) }

    fun onBoardDragStart(row: Int, col: Int) = _uiState.update { it.copy(dragSource = DragSource.Board(row, col)) }

    fun onDragEnd() = _uiState.update { it.copy(dragSource = null) }

    /** A rack tile dropped on a cell is laid there; a laid tile moves to the free cell. */
    fun onDropOnBoard(row: Int, col: Int) {
        // The drag source is read once, before any update; every branch ends the drag through
        // onDragEnd below.
        when (val source = _uiState.value.dragSource) {
            is DragSource.Rack -> {
                // A rack drop reuses the tap path: selecting the dragged slot and calling
                // placeAtCursor means blanks still open the prompt and occupied cells still
                // refuse.
                _uiState.update { it.copy(selectedRackIndex = source.index) }
                placeAtCursor(row, col)
            }
            is DragSource.Board -> _uiState.update { s ->
                val free = s.pendingPlacements.none { it.row == row && it.col == col } &&
                    s.game?.let { parseBoard(it.board)[row, col] } == null
                // An occupied target leaves the move without effect; dropping a tile on its own
                // cell counts as occupied too.
                if (!free) return@update s
                // Only the row and column change; the letter and rack tile move with the tile.
                s.copy(pendingPlacements = s.pendingPlacements.map { if (it.row == source.row && it.col == source.col) it.copy(row = row, col = col) else it })
            }
            null -> Unit
        }
        // Runs after every drop, including one with no drag in progress.
        onDragEnd()
    }

    /** A laid tile dropped on the rack goes back to that slot; a rack tile moves to it. */
    fun onDropOnRack(index: Int) {
        when (val source = _uiState.value.dragSource) {
            is DragSource.Board -> removePlacement(source.row, source.col, index)
            is DragSource.Rack -> _uiState.update { s ->
                val rack = s.rackTiles.toMutableList()
                // The tile is removed before it is inserted, so index counts slots in the
                // shortened rack. Example: on [A,B,C], dragging slot 0 to 2 gives [B,C,A].
                val tile = rack.removeAt(source.index)
                rack.add(index.coerceIn(0, rack.size), tile)
                s.copy(rackTiles = rack, selectedRackIndex = null)
            }
            null -> Unit
        }
        onDragEnd()
    }

    /** Sends the tiles laid this turn, unless the dictionary has turned one of their words down. */
    fun submitMove() {
        val s = _uiState.value
        // Refuses an empty draft, a move already being sent, a lookup still running and a word
        // found INVALID; an UNKNOWN draft can still be sent.
        if (s.pendingPlacements.isEmpty() || s.isSubmittingMove || s.isValidating || s.wordValidationState == ValidState.INVALID) return
        // Sends the placements read above; the server's reply goes through apply, which resets the
        // draft once the board has changed.
        act({ it.copy(isSubmittingMove = true) }, { it.copy(isSubmittingMove = false) }) { apply(repository.move(gameId, s.pendingPlacements)) }
    }

    fun enterExchangeMode() {
        // Pending tiles return to the rack first, so exchange indices refer to the whole rack.
        recallPlacements()
        _uiState.update { it.copy(exchangeMode = true, exchangeSelected = emptySet()) }
    }

    fun toggleExchange(index: Int) = _uiState.update {
        it.copy(exchangeSelected = if (index in it.exchangeSelected) it.exchangeSelected - index else it.exchangeSelected + index)
    }

    fun cancelExchange() = _uiState.update { it.copy(exchangeMode = false, exchangeSelected = emptySet()) }

    fun confirmExchange() {
        val s = _uiState.value
        // Indices are sorted and any past the rack are dropped. Example: picks {3, 0} on rack
        // [A,B,C,D] send [A,D].
        val tiles = s.exchangeSelected.sorted().mapNotNull { s.rackTiles.getOrNull(it) }
        if (tiles.isEmpty() || s.isExchanging) return
        act({ it.copy(isExchanging = true) }, { it.copy(isExchanging = false) }) { apply(repository.exchange(gameId, tiles)) }
    }

    /**
     * No busy flag is set. Tiles laid this turn go back to the rack before the server call, so a
     * failed pass leaves them recalled.
     */
    fun passTurn() = act({ it }, { it }) {
        recallPlacements()
        apply(repository.pass(gameId))
    }

    fun openResignDialog() = _uiState.update { it.copy(showResignDialog = true) }

    fun dismissResignDialog() = _uiState.update { it.copy(showResignDialog = false) }

    /**
     * The dialog closes on failure as well, because done also runs then.
     */
    fun confirmResign() = act({ it.copy(isResigning = true) }, { it.copy(isResigning = false, showResignDialog = false) }) {
        apply(repository.resign(gameId))
    }

    fun rematch() {
        // A second tap while a rematch is being created does nothing.
        if (_uiState.value.isCreatingRematch) return
        act({ it.copy(isCreatingRematch = true) }, { it.copy(isCreatingRematch = false) }) {
            val id = repository.rematch(gameId)
            // Passing fromWs = false makes the new id land in createdRematchId.
            applyRematchCreated("", id, fromWs = false, sentByUserId = _uiState.value.myIdentity)
        }
    }

    fun deleteGame() = act({ it }, { it }) {
        // The deleted flag is set only after the server call returns; a failure shows the error
        // and keeps the game open.
        repository.delete(gameId)
        applyGameDeleted()
    }

    fun sendChat(body: String) = act({ it.copy(isSendingChat = true) }, { it.copy(isSendingChat = false) }) {
        val message = repository.send(gameId, body)
        // The sent message is appended from the server's reply instead of reloading the chat.
        _uiState.update { it.copy(messages = it.messages + message) }
    }
}
