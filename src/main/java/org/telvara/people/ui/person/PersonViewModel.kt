/*
 * Loads one person, named by the personId navigation argument, and applies friendship actions to
 * them. Every repository call goes through act, which runs a call returning the updated
 * PersonInformation. act then rebuilds the whole state from it, deriving friendState through
 * friendStateOf. message only emits an event for the screen, using the person already loaded.
 */
package org.telvara.people.ui.person

import androidx.lifecycle.SavedStateHandle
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
import org.telvara.people.model.PersonInformation
import org.telvara.people.repository.PeopleRepository
import javax.inject.Inject

/**
 * friendState defaults to NotFriend, which friendStateOf also gives for any unknown relation. An
 * "invited_by" relation with no inviteId carries the person id instead.
 */
data class PersonUiState(
    val person: PersonInformation? = null,
    val friendState: FriendState = FriendState.NotFriend,
    val isLoading: Boolean = true,
    val error: MochiError? = null,
)

/** The relation the server reports, as the view shows it. */
fun friendStateOf(person: PersonInformation): FriendState = when (person.relation) {
    "self" -> FriendState.Self
    "friend" -> FriendState.Friend
    "invited" -> FriendState.InvitedThem
    "invited_by" -> FriendState.InvitedByThem(person.inviteId ?: person.id)
    else -> FriendState.NotFriend
}

@HiltViewModel
class PersonViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: PeopleRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()
    /**
     * Read once at construction, and every call below uses this same id.
     */
    private val personId: String = savedStateHandle["personId"] ?: ""

    private val _uiState = MutableStateFlow(PersonUiState())
    val uiState: StateFlow<PersonUiState> = _uiState.asStateFlow()

    private val _events = Channel<PersonViewEvent>(Channel.BUFFERED)
    val events: Flow<PersonViewEvent> = _events.receiveAsFlow()

    init {
        // This makes the same request as load; the first result replaces the default loading
        // state.
        act { repository.person(personId) }
    }

    /**
     * isLoading and error are not reset before the request. A success clears error by rebuilding
     * the state.
     */
    fun load() = act { repository.person(personId) }

    /**
     * relation returns the updated person, so the reply sets the new friendState without a
     * separate reload.
     */
    fun addFriend() = act { repository.relation(personId, "invite") }

    fun accept() = act { repository.relation(personId, "accept") }

    fun decline() = act { repository.relation(personId, "decline") }

    fun message() {
        val person = _uiState.value.person ?: return
        // trySend does not suspend. With the buffered channel it fails only when the buffer is
        // full, and that result is ignored.
        _events.trySend(PersonViewEvent.Message(person.id, person.name))
    }

    private fun act(block: suspend () -> PersonInformation) {
        viewModelScope.launch {
            try {
                val person = block()
                // A fresh state is built instead of a copy, so an earlier error is dropped on
                // success.
                _uiState.update { PersonUiState(person, friendStateOf(person), isLoading = false) }
            } catch (e: Exception) {
                // On failure the last person and friendState stay, so the screen keeps showing
                // them.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}
