/*
 * Loads one chat, named by the route's chatId argument, and applies edits to it through the
 * repository. The chat, identity, addable friends and flags are kept in one state flow. Rename,
 * add, remove and leave go through save, which lets one run at a time and takes the chat the
 * server returns as the new state. Delete is separate and ends by setting isDeleted for the
 * screen. Every failure is turned into a MochiError on the state.
 */
package org.telvara.chat.ui.settings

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
import org.telvara.android.auth.SessionManager
import org.telvara.chat.model.Chat
import org.telvara.chat.repository.ChatRepository
import javax.inject.Inject

@HiltViewModel
class ChatSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ChatRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {
    /** The chat's id or fingerprint, as the route names it. */
    private val chatId: String = savedStateHandle["chatId"] ?: ""

    private val _uiState = MutableStateFlow(ChatSettingsUiState())
    val uiState: StateFlow<ChatSettingsUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    /**
     * Asks the session on every call; a null URL becomes an empty string.
     */
    fun getServerUrl(): String = sessionManager.serverUrlNow().orEmpty()

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                // Of the result, only chat and identity are kept.
                val r = repository.chat(chatId, limit = 1)
                _uiState.update { it.copy(chat = r.chat, identity = r.identity, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun loadFriends() {
        viewModelScope.launch {
            try {
                val friends = repository.friends()
                // Filters against the members at update time: with friends a, b and c and member
                // b, the list becomes a and c.
                _uiState.update { state ->
                    state.copy(friends = friends.filter { friend -> state.chat.members.none { it.id == friend.id } })
                }
            } catch (e: Exception) {
                // Leaves isLoading untouched; only the error is set.
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun rename(name: String) = save { repository.rename(chatId, name.trim()) }

    fun addMember(id: String) = save { repository.addMember(chatId, id) }

    fun removeMember(id: String) = save { repository.removeMember(chatId, id) }

    fun leave() = save { repository.leave(chatId) }

    fun delete() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, error = null) }
            try {
                repository.delete(chatId)
                // The chat itself is left as it is; isDeleted alone tells the screen to close.
                _uiState.update { it.copy(isSaving = false, isDeleted = true) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isSaving = false, error = e.toMochiError()) }
            }
        }
    }

    /** Runs one change at a time and shows the chat as the server gives it back. */
    private fun save(change: suspend () -> Chat) {
        // A call made while another save runs is dropped, not queued.
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, error = null) }
            try {
                val chat = change()
                // Friends are filtered again against the new members, so a friend who was just
                // added drops out of the add list.
                _uiState.update { state ->
                    state.copy(
                        chat = chat,
                        friends = state.friends.filter { friend -> chat.members.none { it.id == friend.id } },
                        isSaving = false,
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isSaving = false, error = e.toMochiError()) }
            }
        }
    }
}
