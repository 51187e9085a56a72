/*
 * Loads the friend list on creation and creates a chat from a name and member ids, reporting both
 * through one state flow. A created chat is published on created for the caller to navigate to.
 * Failures become a MochiError on error.
 */
package org.telvara.chat.ui.newchat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.chat.repository.ChatRepository
import javax.inject.Inject

@HiltViewModel
class NewChatViewModel @Inject constructor(
    @Suppress("UNUSED_PARAMETER") savedStateHandle: SavedStateHandle,
    private val repository: ChatRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(NewChatUiState())
    val uiState: StateFlow<NewChatUiState> = _uiState.asStateFlow()

    init {
        loadFriends()
    }

    fun loadFriends() {
        viewModelScope.launch {
            // Clears any earlier error; on failure the friends already loaded stay as they were.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val friends = repository.friends()
                _uiState.update { it.copy(friends = friends, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** A blank name with one friend starts a direct chat; a name makes a group. */
    fun create(name: String, memberIds: List<String>) {
        // viewModelScope starts on the main dispatcher immediately, so a call from the main thread
        // sets isCreating before it returns, and a repeated tap ends here.
        if (memberIds.isEmpty() || _uiState.value.isCreating) return
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true, error = null) }
            try {
                // The name is trimmed, so a name made only of spaces counts as blank.
                val chat = repository.create(name.trim(), memberIds)
                _uiState.update { it.copy(isCreating = false, created = chat) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isCreating = false, error = e.toMochiError()) }
            }
        }
    }
}
