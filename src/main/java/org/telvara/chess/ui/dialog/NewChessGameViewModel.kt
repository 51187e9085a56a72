/*
 * Holds the state of the new-game dialog. When it is built it fetches the friend list once from
 * ChessRepository. create asks the repository for a game against the chosen opponent. Both paths
 * publish through one StateFlow of NewChessGameUiState and lower isLoading or isCreating whether
 * the call succeeds or throws, storing any exception as a MochiError. On success create passes the
 * new game's id to the caller's callback.
 */
package org.telvara.chess.ui.dialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.chess.model.Friend
import org.telvara.chess.repository.ChessRepository
import javax.inject.Inject

/**
 * isLoading starts true because the friend fetch begins as soon as the view model is constructed.
 */
data class NewChessGameUiState(
    val friends: List<Friend> = emptyList(),
    val isLoading: Boolean = true,
    val isCreating: Boolean = false,
    val error: MochiError? = null,
)

@HiltViewModel
class NewChessGameViewModel @Inject constructor(
    private val repository: ChessRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(NewChessGameUiState())
    val uiState: StateFlow<NewChessGameUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            try {
                val friends = repository.friends()
                _uiState.update { it.copy(friends = friends, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun create(opponent: String, onCreated: (String) -> Unit) {
        viewModelScope.launch {
            // Clears the earlier error so a retry after a failure does not keep showing the old
            // message while the new request runs.
            _uiState.update { it.copy(isCreating = true, error = null) }
            try {
                val game = repository.create(opponent)
                _uiState.update { it.copy(isCreating = false) }
                // The callback runs only after isCreating is lowered.
                onCreated(game.id)
            } catch (e: Exception) {
                _uiState.update { it.copy(isCreating = false, error = e.toMochiError()) }
            }
        }
    }
}
