/*
 * Loads the player's chess games and turns them into state for the list screen. fetch asks
 * ChessRepository for the games and splits them by isActive. It names each opponent relative to
 * the identity returned with the games and adds a status label only to completed ones. load and
 * refresh differ only in the flag they raise before fetching. Toasts and requests to open a game
 * travel on a separate shared flow, while the new-game dialog's visibility is a flag in the state.
 */
package org.telvara.chess.ui.list

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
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
import org.telvara.chess.model.Game
import org.telvara.chess.repository.ChessRepository
import org.telvara.chess.ui.components.ChessSidebarGame
import org.telvara.chess.ui.components.chessStatusLabel
import javax.inject.Inject

data class ChessGameListUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: MochiError? = null,
    val games: List<Game> = emptyList(),
    val activeSidebar: List<ChessSidebarGame> = emptyList(),
    val completedSidebar: List<ChessSidebarGame> = emptyList(),
    val showNewGameDialog: Boolean = false,
)

@HiltViewModel
class ChessGameListViewModel @Inject constructor(
    private val repository: ChessRepository,
    sessionManager: SessionManager,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    /**
     * Read once when the view model is constructed and not updated afterwards.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(ChessGameListUiState())
    val uiState: StateFlow<ChessGameListUiState> = _uiState.asStateFlow()

    /**
     * With a collector attached, up to 8 events can wait without tryEmit suspending. Once that
     * buffer is full, tryEmit returns false and the event is not delivered.
     */
    private val _events = MutableSharedFlow<ChessGameListEvent>(extraBufferCapacity = 8)
    val events: Flow<ChessGameListEvent> = _events.asSharedFlow()

    fun load() {
        // Clears the previous error so it does not linger while the reload is in flight.
        _uiState.update { it.copy(isLoading = true, error = null) }
        fetch()
    }

    fun refresh() {
        // Unlike load, this leaves isLoading and error untouched and raises only isRefreshing.
        _uiState.update { it.copy(isRefreshing = true) }
        fetch()
    }

    private fun fetch() {
        viewModelScope.launch {
            try {
                val r = repository.games()
                // partition keeps the input order. For example, games [A active, B done, C active]
                // give active [A, C] and completed [B].
                val (active, completed) = r.games.partition { it.isActive }
                fun sidebar(g: Game, status: String?) =
                    ChessSidebarGame(g.id, g.opponentOf(r.identity), g.opponentNameOf(r.identity), status)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        games = r.games,
                        activeSidebar = active.map { g -> sidebar(g, null) },
                        completedSidebar = completed.map { g -> sidebar(g, chessStatusLabel(context, g, r.identity)) },
                    )
                }
            } catch (e: Exception) {
                val error = e.toMochiError()
                // With games on screen a failed refresh only says so.
                if (_uiState.value.games.isNotEmpty()) _events.tryEmit(ChessGameListEvent.Toast(error.userMessage()))
                // error is stored in every failure case, so when games are already shown the state
                // holds the error next to the old list.
                _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = error) }
            }
        }
    }

    fun openNewGameDialog() {
        _uiState.update { it.copy(showNewGameDialog = true) }
    }

    fun closeNewGameDialog() {
        _uiState.update { it.copy(showNewGameDialog = false) }
    }

    /**
     * Closes the dialog first, then emits OpenGame for the screen to navigate, then reloads so the
     * new game is in the list.
     */
    fun gameCreated(gameId: String) {
        closeNewGameDialog()
        _events.tryEmit(ChessGameListEvent.OpenGame(gameId))
        load()
    }
}
