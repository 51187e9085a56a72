/*
 * Holds the state of one game's detail screen and drives every change to it through the
 * repository. Each public action launches in viewModelScope, raises a busy flag in the single
 * GoGameDetailUiState flow, and calls the repository. It then writes the result back or emits a
 * one-off GoGameDetailEvent for the screen to show or navigate on. Chat has two sources that meet
 * in addMessage: pages read by loadMessages and loadMoreMessages, and lines pushed by sends and
 * socket frames. addMessage drops a line it already holds, and socket frames other than chat also
 * start a fresh read of the game, with only the newest read kept.
 */
package org.telvara.go.ui.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.go.engine.parseStones
import org.telvara.go.model.Game
import org.telvara.go.model.GameMessage
import org.telvara.go.repository.GoRepository
import javax.inject.Inject

/**
 * Number of chat messages asked for per page, both for the first read and for each older page.
 */
private const val PAGE_SIZE = 50

data class GoGameDetailUiState(
    val game: Game? = null,
    val myIdentity: String = "",
    val isLoading: Boolean = false,
    val error: MochiError? = null,
    val messages: List<GameMessage> = emptyList(),
    val hasMoreMessages: Boolean = false,
    val isLoadingMessages: Boolean = false,
    val messagesError: MochiError? = null,
    val isSendingMessage: Boolean = false,
    val isDrawOffering: Boolean = false,
    val isDrawAccepting: Boolean = false,
    val isDrawDeclining: Boolean = false,
    val isPassing: Boolean = false,
    val isCreatingRematch: Boolean = false,
) {
    /**
     * True only for an active game whose side to move belongs to myIdentity, where that side is
     * black when turn is "b" and white for any other value; with no game loaded it is false.
     */
    val isMyTurn: Boolean
        get() = game != null && game.status == "active" && (if (game.turn == "b") game.black else game.white) == myIdentity

    /** The point (x, y) where a stone was placed by the last move, if it placed one. */
    val lastMove: Pair<Int, Int>?
        get() {
            // With no game or no previous position there is nothing to compare, so the result is
            // null.
            val before = parseStones(game?.previousFen ?: return null)
            // Scans rows top to bottom and each row left to right for the first point that now
            // holds a stone and held something else before; e.g. an empty point at x 3, y 2 that
            // now holds black gives (3, 2). Points emptied by a capture are skipped because only
            // non-empty points count, and getOrNull makes points missing from the older position
            // count as changed.
            return parseStones(game.fen).withIndex().firstNotNullOfOrNull { (y, row) ->
                row.indices.firstOrNull { x -> row[x] != before.getOrNull(y)?.getOrNull(x) && row[x] != org.telvara.go.engine.Stone.EMPTY }?.let { x -> x to y }
            }
        }
}

/** A chat line from a game socket's frame, which carries no id of its own. */
fun synthesiseMessage(type: String, body: String, member: String, name: String, event: String?, created: Long): GameMessage =
    GameMessage("ws-$type-$member-$created-${body.hashCode()}", "", member, name, body, type, event?.ifEmpty { null }, created)

@HiltViewModel
class GoGameViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: GoRepository,
) : ViewModel() {
    // Read from the navigation arguments; falls back to an empty string when the argument is
    // absent.
    private val gameId: String = savedStateHandle["gameId"] ?: ""

    private val _uiState = MutableStateFlow(GoGameDetailUiState())
    val uiState: StateFlow<GoGameDetailUiState> = _uiState.asStateFlow()

    // The extra buffer lets up to 8 events wait for a slow collector before emit suspends; with no
    // collector at all, emitted events are not kept.
    private val _events = MutableSharedFlow<GoGameDetailEvent>(extraBufferCapacity = 8)
    val events: Flow<GoGameDetailEvent> = _events.asSharedFlow()

    // Holds the game read started by the latest socket frame, so the next frame can cancel it.
    private var refreshJob: Job? = null
    // Guards loadMoreMessages so that only one older page is fetched at a time.
    private var loadMoreJob: Job? = null

    // Both reads start at once when the view model is created, so the board and the chat load in
    // parallel.
    init {
        load()
        loadMessages()
    }

    fun load() {
        viewModelScope.launch {
            // Clearing error here means a retry hides the previous failure while it runs.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val r = repository.game(gameId)
                // Sets the game and the identity used by isMyTurn in one update, so no emitted
                // state holds one without the other.
                _uiState.update { it.copy(isLoading = false, game = r.game, myIdentity = r.identity) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun loadMessages() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMessages = true, messagesError = null) }
            try {
                // Replaces the whole message list with this first page, dropping any older pages
                // loaded earlier.
                val page = repository.messages(gameId, limit = PAGE_SIZE)
                _uiState.update { it.copy(isLoadingMessages = false, messages = page.messages, hasMoreMessages = page.hasMore) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoadingMessages = false, messagesError = e.toMochiError()) }
            }
        }
    }

    fun loadMoreMessages() {
        if (loadMoreJob?.isActive == true) return
        // With no messages held there is no cursor, so nothing is fetched; the first held
        // message's id is what the older page is read before.
        val first = _uiState.value.messages.firstOrNull() ?: return
        loadMoreJob = viewModelScope.launch {
            try {
                val page = repository.messages(gameId, before = first.id, limit = PAGE_SIZE)
                // The older page goes in front of the held list, so holding 50 and receiving 50
                // more leaves 100 with the fetched ones first; it does not pass through
                // addMessage, so no duplicate check is made.
                _uiState.update { it.copy(messages = page.messages + it.messages, hasMoreMessages = page.hasMore) }
            } catch (e: Exception) {
                _uiState.update { it.copy(messagesError = e.toMochiError()) }
            }
        }
    }

    // The text is trimmed before sending, and errSend is shown as given in a toast if the send
    // fails.
    fun sendChat(text: String, errSend: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingMessage = true) }
            try {
                val msg = repository.send(gameId, text.trim())
                _uiState.update { it.copy(isSendingMessage = false) }
                // Goes through addMessage so that a socket frame carrying the same line, arriving
                // before or after, adds it only once.
                addMessage(msg)
            } catch (e: Exception) {
                _uiState.update { it.copy(isSendingMessage = false) }
                _events.emit(GoGameDetailEvent.Toast(errSend))
            }
        }
    }

    // Placing a stone has no busy flag of its own; only the returned game or, on failure, the
    // toast follows.
    fun place(x: Int, y: Int, errMove: String) = act(errMove) { repository.place(gameId, x, y) }

    // Pass and the three draw actions each hand act a setter for their own busy flag; resign, like
    // place, uses act's default, which leaves the state unchanged.
    fun pass(errPass: String) = act(errPass, { copy(isPassing = it) }) { repository.act(gameId, "pass") }

    fun offerDraw(errDrawOffer: String) = act(errDrawOffer, { copy(isDrawOffering = it) }) { repository.act(gameId, "offer-draw") }

    fun acceptDraw(errDrawAccept: String) = act(errDrawAccept, { copy(isDrawAccepting = it) }) { repository.act(gameId, "accept-draw") }

    fun declineDraw(errDrawDecline: String) = act(errDrawDecline, { copy(isDrawDeclining = it) }) { repository.act(gameId, "decline-draw") }

    fun resign(errResign: String) = act(errResign) { repository.act(gameId, "resign") }

    fun rematch(errRematch: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isCreatingRematch = true) }
            try {
                val game = repository.rematch(gameId)
                _uiState.update { it.copy(isCreatingRematch = false) }
                // Only the new game's id leaves the view model, and the screen handles opening it.
                _events.emit(GoGameDetailEvent.OpenGame(game.id))
            } catch (e: Exception) {
                _uiState.update { it.copy(isCreatingRematch = false) }
                _events.emit(GoGameDetailEvent.Toast(errRematch))
            }
        }
    }

    fun delete(errDelete: String) {
        viewModelScope.launch {
            try {
                // No busy flag is raised; on success the screen is told to go back, on failure it
                // gets the errDelete toast.
                repository.delete(gameId)
                _events.emit(GoGameDetailEvent.NavigateBack)
            } catch (e: Exception) {
                _events.emit(GoGameDetailEvent.Toast(errDelete))
            }
        }
    }

    /**
     * A frame of the game's socket: a chat line joins the chat; any other frame also means the
     * game changed, so it is read again (a newer read cancels an older one).
     */
    fun applyWsEvent(type: String, msg: GameMessage) {
        // Frames with a blank body add nothing to the chat.
        if (msg.body.isNotBlank()) addMessage(msg)
        // Chat frames do not change the game, so no read is made.
        if (type == "chat") return
        // Cancelling the older read first keeps a slow earlier response from overwriting a newer
        // one.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            try {
                val game = repository.game(gameId).game
                _uiState.update { it.copy(game = game) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /** Adds [msg] unless the chat holds it already (a socket frame repeats what a send returned). */
    private fun addMessage(msg: GameMessage) {
        // update retries the lambda if the state changed meanwhile, so two concurrent adds cannot
        // lose a message.
        _uiState.update { state ->
            val known = state.messages.any { it.id == msg.id || (it.member == msg.member && it.body == msg.body && it.created == msg.created && it.type == msg.type) }
            if (known) state else state.copy(messages = state.messages + msg)
        }
    }

    // Raises the busy flag through busy(true), runs call, then lowers the flag and stores the
    // returned game in one update. On failure it lowers the flag and emits error as a toast,
    // leaving state.game and state.error as they were. The default busy returns the state
    // unchanged, for actions with no flag.
    private fun act(error: String, busy: GoGameDetailUiState.(Boolean) -> GoGameDetailUiState = { this }, call: suspend () -> Game) {
        viewModelScope.launch {
            _uiState.update { it.busy(true) }
            try {
                val game = call()
                _uiState.update { it.busy(false).copy(game = game) }
            } catch (e: Exception) {
                _uiState.update { it.busy(false) }
                _events.emit(GoGameDetailEvent.Toast(error))
            }
        }
    }
}
