/*
 * Holds the Go game list screen's state and runs its repository calls: loading the games, fetching
 * friends for the new-game dialog, and creating a game. Each action replaces one immutable state
 * in a StateFlow through copy. One-off outcomes, a toast or opening a game, go out through a
 * buffered SharedFlow instead. After a game is created, the dialog closes, an OpenGame event is
 * emitted, and then the list reloads.
 */
package org.telvara.go.ui.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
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
import org.telvara.go.model.Friend
import org.telvara.go.model.Game
import org.telvara.go.repository.GoRepository
import org.telvara.go.ui.components.GoSidebarFilter
import javax.inject.Inject

/**
 * isLoading starts true, so the screen shows loading until the first load() ends. shown keeps
 * games whose status is "active" under ACTIVE and all other games under any other filter; for
 * example, a "finished" game has false == false under a non-ACTIVE filter, so it is shown there.
 */
data class GoGameListUiState(
    val games: List<Game> = emptyList(),
    val identity: String = "",
    val filter: GoSidebarFilter = GoSidebarFilter.ACTIVE,
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val showNewGame: Boolean = false,
    val friends: List<Friend> = emptyList(),
    val isCreating: Boolean = false,
    val createError: MochiError? = null,
) {
    /** The games the sidebar's filter picks. */
    val shown: List<Game> get() = games.filter { (it.status == "active") == (filter == GoSidebarFilter.ACTIVE) }
}

@HiltViewModel
class GoGameListViewModel @Inject constructor(
    private val repo: GoRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(GoGameListUiState())
    val uiState: StateFlow<GoGameListUiState> = _uiState.asStateFlow()

    /**
     * The extra buffer lets emit return at once while up to 8 events wait for a slow collector.
     * There is no replay, so an event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<GoGameListEvent>(extraBufferCapacity = 8)
    val events: Flow<GoGameListEvent> = _events.asSharedFlow()

    fun load() {
        viewModelScope.launch {
            // Clears the earlier error so that a retry does not keep showing a stale failure.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val r = repo.games()
                _uiState.update { it.copy(isLoading = false, games = r.games, identity = r.identity) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun setFilter(filter: GoSidebarFilter) {
        _uiState.update { it.copy(filter = filter) }
    }

    fun openNewGame() {
        // The dialog opens at once with no leftover create error; friends arrive later, and any
        // list loaded before stays until then.
        _uiState.update { it.copy(showNewGame = true, createError = null) }
        viewModelScope.launch {
            try {
                val friends = repo.friends()
                _uiState.update { it.copy(friends = friends) }
            } catch (e: Exception) {
                _events.emit(GoGameListEvent.Toast(e.toMochiError().userMessage()))
            }
        }
    }

    fun closeNewGame() {
        _uiState.update { it.copy(showNewGame = false) }
    }

    fun createGame(opponent: String, size: Int, komi: Double) {
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true, createError = null) }
            try {
                val game = repo.create(opponent, size, komi)
                _uiState.update { it.copy(isCreating = false, showNewGame = false) }
                _events.emit(GoGameListEvent.OpenGame(game.id))
                // load() starts its own coroutine, so the list refresh runs after OpenGame has
                // already been emitted.
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(isCreating = false, createError = e.toMochiError()) }
            }
        }
    }
}
