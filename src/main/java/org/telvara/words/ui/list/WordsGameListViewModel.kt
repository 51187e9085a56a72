/*
 * Holds the games list and the new-game dialog's state in one StateFlow, where each update copies
 * the previous state. Every server call runs in viewModelScope in the same pattern: set a busy
 * flag, call WordsRepository, then store the result or turn the exception into a MochiError.
 * Creating a game hands its key to the screen through createdGameId and then reloads the list. The
 * screen clears that key with consumeCreated.
 */
package org.telvara.words.ui.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.words.repository.WordsRepository
import javax.inject.Inject

@HiltViewModel
class WordsGameListViewModel @Inject constructor(
    private val repository: WordsRepository,
    @Suppress("UNUSED_PARAMETER") sessionManager: SessionManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow(WordsGameListUiState())
    val uiState: StateFlow<WordsGameListUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Clears the old error but keeps the old games, so a refresh does not blank a list
            // already shown.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val list = repository.games()
                _uiState.update { it.copy(games = list.games, myIdentity = list.identity, isLoading = false) }
            } catch (e: Exception) {
                // A failure keeps whatever games were loaded. The screen shows the error only
                // while that list is empty.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** Opens the new-game dialog afresh: no friend picked, friends loaded. */
    fun startNewGame() {
        viewModelScope.launch {
            _uiState.update { it.copy(selectedFriends = emptySet(), friendsLoading = true, friendsError = null) }
            try {
                val friends = repository.friends()
                _uiState.update { it.copy(friends = friends, friendsLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(friendsLoading = false, friendsError = e.toMochiError()) }
            }
        }
    }

    /** Picks or drops a friend; a fourth pick is refused, as a game holds four players. */
    fun toggleFriend(id: String) = _uiState.update {
        when {
            id in it.selectedFriends -> it.copy(selectedFriends = it.selectedFriends - id)
            // With a, b and c picked, toggling d leaves the state unchanged, while toggling b
            // gives a and c.
            it.selectedFriends.size < 3 -> it.copy(selectedFriends = it.selectedFriends + id)
            else -> it
        }
    }

    fun setLanguage(language: String) = _uiState.update { it.copy(language = language) }

    fun createGame() {
        val state = _uiState.value
        // Reads a snapshot before launching. A second tap while a create is running returns here,
        // and the request uses the picks and language as they were at the tap.
        if (state.selectedFriends.isEmpty() || state.isCreating) return
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true, friendsError = null) }
            try {
                val game = repository.create(state.selectedFriends.toList(), state.language)
                // A blank or missing fingerprint falls back to the id, so a fingerprint of only
                // spaces gives game.id.
                _uiState.update { it.copy(isCreating = false, createdGameId = game.fingerprint?.takeIf { f -> f.isNotBlank() } ?: game.id) }
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(isCreating = false, friendsError = e.toMochiError()) }
            }
        }
    }

    /**
     * Called by the screen before it navigates, so the same created game is not opened twice.
     */
    fun consumeCreated() = _uiState.update { it.copy(createdGameId = null) }
}
