/*
 * Keeps the invitations page state: received and sent invitations, the search text, and the invite
 * policy together with the dialog's choice. load fetches the invitations and then the policy
 * through PeopleRepository. accept, decline and cancel share one path: it posts a relation action,
 * removes the person from both lists and emits an event. Every network call runs in
 * viewModelScope, and a failure sets error without clearing what is already shown.
 */
package org.telvara.people.ui.invitations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.people.model.Friend
import org.telvara.people.repository.PeopleRepository
import javax.inject.Inject

/**
 * One-shot results for the screen. Each person event carries the name captured when the action was
 * started.
 */
sealed class InvitationsEvent {
    data class Accepted(val name: String) : InvitationsEvent()
    data class Declined(val name: String) : InvitationsEvent()
    data class Cancelled(val name: String) : InvitationsEvent()
    data object PolicyUpdated : InvitationsEvent()
}

data class InvitationsUiState(
    val received: List<Friend> = emptyList(),
    val sent: List<Friend> = emptyList(),
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val searchQuery: String = "",
    val showSettings: Boolean = false,
    /** "accept", "notify", "silent" or "reject"; [selectedPolicy] is the dialog's choice. */
    val policy: String = "notify",
    val selectedPolicy: String = "notify",
    val isSaving: Boolean = false,
)

@HiltViewModel
class InvitationsViewModel @Inject constructor(
    private val repository: PeopleRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Read once at construction. A null server URL becomes an empty string.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(InvitationsUiState())
    val uiState: StateFlow<InvitationsUiState> = _uiState.asStateFlow()

    private val _events = Channel<InvitationsEvent>(Channel.BUFFERED)
    val events: Flow<InvitationsEvent> = _events.receiveAsFlow()

    init {
        // Loading starts as soon as the view model exists, so the screen's initial loading state
        // lasts only until the first reply.
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val invitations = repository.invitations()
                // The policy is fetched only after the invitations succeed. If either call throws,
                // neither result is applied and error is set.
                val policy = repository.invitePolicy()
                // policy is refreshed here but selectedPolicy is not; openSettings copies it
                // across when the dialog opens.
                _uiState.update { it.copy(received = invitations.received, sent = invitations.sent, policy = policy, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Stored as typed, while filter trims it. So "  ann " matches "Joanna", and an all-space query
     * keeps the whole list.
     */
    fun setSearchQuery(query: String) = _uiState.update { it.copy(searchQuery = query) }

    /** Those of [list] whose name holds the search query, ignoring case. */
    fun filter(list: List<Friend>): List<Friend> =
        _uiState.value.searchQuery.trim().let { q -> if (q.isEmpty()) list else list.filter { it.name.contains(q, ignoreCase = true) } }

    /**
     * The three actions differ only in the action string sent and the event emitted on success.
     */
    fun accept(friend: Friend) = respond(friend, "accept", InvitationsEvent.Accepted(friend.name))

    fun decline(friend: Friend) = respond(friend, "decline", InvitationsEvent.Declined(friend.name))

    fun cancel(friend: Friend) = respond(friend, "cancel", InvitationsEvent.Cancelled(friend.name))

    private fun respond(friend: Friend, action: String, event: InvitationsEvent) {
        viewModelScope.launch {
            try {
                // Any value that relation returns is ignored here; success means only that the
                // call did not throw.
                repository.relation(friend.id, action)
                // The id is removed from both lists, so one path serves received and sent rows
                // alike. An id on neither list leaves both unchanged.
                _uiState.update { s -> s.copy(received = s.received.filter { it.id != friend.id }, sent = s.sent.filter { it.id != friend.id }) }
                // The event is sent only after the state change, so the message follows the row's
                // removal. send may wait if the buffer is full.
                _events.send(event)
            } catch (e: Exception) {
                // On failure the row stays in its list and only error changes.
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /**
     * Opening the dialog seeds it from the saved policy, discarding any choice left over from an
     * earlier unsaved open.
     */
    fun openSettings() = _uiState.update { it.copy(showSettings = true, selectedPolicy = it.policy) }

    fun closeSettings() = _uiState.update { it.copy(showSettings = false) }

    fun selectPolicy(policy: String) = _uiState.update { it.copy(selectedPolicy = policy) }

    fun savePolicy() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true) }
            try {
                // The choice is read when the request starts, and policy is then set from the
                // returned value rather than from the choice that was sent.
                val policy = repository.setInvitePolicy(_uiState.value.selectedPolicy)
                _uiState.update { it.copy(policy = policy, isSaving = false, showSettings = false) }
                _events.send(InvitationsEvent.PolicyUpdated)
            } catch (e: Exception) {
                // On failure showSettings stays true and selectedPolicy is kept, so saving can be
                // tried again.
                _uiState.update { it.copy(isSaving = false, error = e.toMochiError()) }
            }
        }
    }
}
