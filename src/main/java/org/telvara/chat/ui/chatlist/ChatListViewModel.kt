/*
 * Loads the user's chats into one state flow and serves a search-filtered view of them. load and
 * deleteLeftChat run in viewModelScope and turn any exception into a MochiError on the state.
 * Search changes stay local and never reach the server. filteredChats reads the current value, so
 * it reflects the state only at the moment it is called.
 */
package org.telvara.chat.ui.chatlist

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
import org.telvara.chat.model.Chat
import org.telvara.chat.repository.ChatRepository
import javax.inject.Inject

@HiltViewModel
class ChatListViewModel @Inject constructor(
    private val repository: ChatRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Read once, at construction; a null server URL from the session becomes an empty string.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(ChatListUiState())
    val uiState: StateFlow<ChatListUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val chats = repository.chats()
                _uiState.update { it.copy(chats = chats, isLoading = false) }
            } catch (e: Exception) {
                // On failure the previously loaded chats stay in place; only the loading flag and
                // the error change.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** The chats whose name holds the search query, ignoring case; all of them for a blank query. */
    fun filteredChats(): List<Chat> {
        val state = _uiState.value
        // The query is trimmed first, so a query of only spaces shows every chat, and " team "
        // matches a chat named "My Team".
        val query = state.searchQuery.trim()
        if (query.isEmpty()) return state.chats
        return state.chats.filter { it.name.contains(query, ignoreCase = true) }
    }

    /** Closing the search also clears its query, so no hidden filter stays on. */
    fun toggleSearch() {
        _uiState.update { it.copy(showSearch = !it.showSearch, searchQuery = "") }
    }

    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun deleteLeftChat(id: String) {
        viewModelScope.launch {
            try {
                repository.delete(id)
                // The chat is dropped locally only after the server call returns, and every entry
                // with that id is removed; a failure leaves the list unchanged and sets the error.
                _uiState.update { state -> state.copy(chats = state.chats.filterNot { it.id == id }) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
