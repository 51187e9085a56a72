/*
 * Keeps one chess game's state and chat for the detail screen, talking to ChessRepository. The
 * game id comes from the route's gameId argument. init loads the game and the newest chat page.
 * Socket events and every successful action trigger a refresh that merges in new messages, and
 * older pages are put in front on demand. Everything the screen draws is in one ChessGameUiState
 * flow. One-off outcomes (toasts, opening a rematch, leaving after a delete) go out as
 * ChessGameEvent on a separate shared flow.
 */
package org.telvara.chess.ui.detail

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
import org.telvara.android.api.userMessage
import org.telvara.android.auth.SessionManager
import org.telvara.android.ui.components.GameChatMessage
import org.telvara.chess.model.Game
import org.telvara.chess.repository.ChessRepository
import javax.inject.Inject

/**
 * Page size for the first chat page, every refresh and every older page.
 */
private const val PAGE_SIZE = 50

/**
 * error is set only by load; later failures become toasts and leave the state as it was.
 */
data class ChessGameUiState(
    val isLoading: Boolean = false,
    val error: MochiError? = null,
    val game: Game? = null,
    val identity: String = "",
    val messages: List<GameChatMessage> = emptyList(),
    val hasMoreMessages: Boolean = false,
    val isSending: Boolean = false,
)

/**
 * One-off effects for the screen; unlike uiState they are not kept for a collector that subscribes
 * later.
 */
sealed class ChessGameEvent {
    data class Toast(val message: String) : ChessGameEvent()

    data class OpenGame(val gameId: String) : ChessGameEvent()

    data object NavigateUp : ChessGameEvent()
}

@HiltViewModel
class ChessGameViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repo: ChessRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Read from the detail route's {gameId} argument.
     */
    private val gameId: String = savedStateHandle["gameId"] ?: ""

    /**
     * Read once when the view model is built; a null URL becomes an empty string.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(ChessGameUiState())
    val uiState: StateFlow<ChessGameUiState> = _uiState.asStateFlow()

    /**
     * With eight extra buffer slots, emit returns without waiting for a slow collector. With no
     * collector at all, events are dropped, since nothing is replayed.
     */
    private val _events = MutableSharedFlow<ChessGameEvent>(extraBufferCapacity = 8)
    val events: Flow<ChessGameEvent> = _events.asSharedFlow()

    init {
        load()
    }

    /**
     * Reads the game and then the newest message page, one after the other. The state is updated
     * only after both succeed, so a failure in either keeps the previous game and messages and
     * records the error.
     */
    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val r = repo.game(gameId)
                val page = repo.messages(gameId, limit = PAGE_SIZE)
                _uiState.update {
                    // Replaces the message list outright, so a reload drops any older pages loaded
                    // before.
                    it.copy(isLoading = false, game = r.game, identity = r.identity, messages = page.messages, hasMoreMessages = page.hasMore)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    private var refreshJob: Job? = null

    /**
     * The other side moved, chatted or acted: the game and the newest messages are read again. A
     * newer refresh cancels an older one, so a stale answer never overwrites a fresh one.
     */
    fun onWebsocketEvent() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            try {
                val game = repo.game(gameId).game
                val page = repo.messages(gameId, limit = PAGE_SIZE)
                // New messages are appended in page order after those already held, skipping ids
                // already present. For example, with ids 1, 2 and 3 held and a page of 2, 3 and 4,
                // the list becomes 1, 2, 3, 4. hasMoreMessages is left as it was.
                _uiState.update { state ->
                    val known = state.messages.map { it.id }.toSet()
                    state.copy(game = game, messages = state.messages + page.messages.filter { it.id !in known })
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                toast(e)
            }
        }
    }

    /**
     * Each action sends one request; update stores the game it returns and then refreshes.
     */
    fun submitMove(from: String, to: String, promotion: String?) = update { repo.move(gameId, from, to, promotion) }

    fun offerDraw() = update { repo.act(gameId, "offer-draw") }

    fun acceptDraw() = update { repo.act(gameId, "accept-draw") }

    fun declineDraw() = update { repo.act(gameId, "decline-draw") }

    fun resign() = update { repo.act(gameId, "resign") }

    fun claimTimeout() = update { repo.act(gameId, "claim-timeout") }

    /**
     * A rematch is a new game: its id goes to the screen as OpenGame instead of replacing this
     * state.
     */
    fun rematch() {
        viewModelScope.launch {
            try {
                _events.emit(ChessGameEvent.OpenGame(repo.rematch(gameId).id))
            } catch (e: Exception) {
                toast(e)
            }
        }
    }

    /**
     * NavigateUp is emitted only after the delete call returns without error.
     */
    fun deleteGame() {
        viewModelScope.launch {
            try {
                repo.delete(gameId)
                _events.emit(ChessGameEvent.NavigateUp)
            } catch (e: Exception) {
                toast(e)
            }
        }
    }

    fun sendChat(text: String) {
        // Blank text is ignored; anything else is sent trimmed.
        if (text.isBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSending = true) }
            try {
                val msg = repo.send(gameId, text.trim())
                // Drops any message with the same id before appending, so a copy already merged by
                // a socket refresh is not shown twice.
                _uiState.update { state -> state.copy(isSending = false, messages = state.messages.filterNot { it.id == msg.id } + msg) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isSending = false) }
                toast(e)
            }
        }
    }

    private var olderJob: Job? = null

    fun loadMoreOlder() {
        // Only one older-page request runs at a time; taps while one runs do nothing.
        if (olderJob?.isActive == true) return
        // Pages back from the oldest message held; with no messages there is nothing to page from,
        // and the call does nothing.
        val first = _uiState.value.messages.firstOrNull() ?: return
        olderJob = viewModelScope.launch {
            try {
                val page = repo.messages(gameId, before = first.id, limit = PAGE_SIZE)
                // The older page goes in front, and its hasMore decides whether the load-older
                // button stays.
                _uiState.update { it.copy(messages = page.messages + it.messages, hasMoreMessages = page.hasMore) }
            } catch (e: Exception) {
                toast(e)
            }
        }
    }

    /**
     * The shared path for moves and game actions. On success the returned game is stored at once,
     * and then onWebsocketEvent reads the game and messages again so new move and system rows
     * reach the chat. On failure only a toast is emitted.
     */
    private fun update(action: suspend () -> Game) {
        viewModelScope.launch {
            try {
                val game = action()
                _uiState.update { it.copy(game = game) }
                onWebsocketEvent()
            } catch (e: Exception) {
                toast(e)
            }
        }
    }

    /**
     * Every failure is shown through the same conversion, MochiError and then its user message, as
     * a Toast event.
     */
    private suspend fun toast(e: Exception) = _events.emit(ChessGameEvent.Toast(e.toMochiError().userMessage()))
}
