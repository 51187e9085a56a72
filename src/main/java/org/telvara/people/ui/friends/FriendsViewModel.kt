/*
 * Holds the friends screen's state in one StateFlow and sends one-off messages and toasts through
 * a buffered channel that is read as a flow. Both load and refresh end in fetch, which replaces
 * the friend list on success and clears both loading flags whether the call succeeds or fails.
 * Removing a friend takes two steps: a request stores the target, and confirming clears the target
 * before the remove call, then drops the friend from the local list only on success. The add
 * dialog runs user searches, a preview of the picked user, and invitations, and searches and
 * previews discard replies that no longer match the current state.
 */
package org.telvara.people.ui.friends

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
import org.telvara.android.api.userMessage
import org.telvara.android.auth.SessionManager
import org.telvara.people.model.Friend
import org.telvara.people.model.User
import org.telvara.people.repository.PeopleRepository
import javax.inject.Inject

/**
 * One immutable snapshot of the screen, changed only through copy inside update, so any field a
 * call does not name keeps its value. isLoading starts true, so the first frame counts as loading
 * before any fetch has run.
 */
internal data class FriendsUiState(
    val friends: List<Friend> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: MochiError? = null,
    val searchQuery: String = "",
    val showWelcome: Boolean = true,
    val removeTarget: Friend? = null,
    val showAddDialog: Boolean = false,
    val addQuery: String = "",
    val searchResults: List<User> = emptyList(),
    val isSearching: Boolean = false,
    val addPreview: AddFriendPreview? = null,
    val invitedUserIds: Set<String> = emptySet(),
    val addingUserId: String? = null,
)

@HiltViewModel
internal class FriendsViewModel @Inject constructor(
    private val repository: PeopleRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * orEmpty turns a null URL into an empty string, and the value is read only once, when the
     * view model is built.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(FriendsUiState())
    val uiState: StateFlow<FriendsUiState> = _uiState.asStateFlow()

    /**
     * Buffered, so events sent while no one is collecting wait in the channel; receiveAsFlow hands
     * each event to only one collector.
     */
    private val _events = Channel<FriendsEvent>(Channel.BUFFERED)
    val events: Flow<FriendsEvent> = _events.receiveAsFlow()

    /**
     * A full load shows the loading state and clears any old error before fetching.
     */
    fun loadFriends() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            fetch()
        }
    }

    /**
     * Pull-to-refresh keeps the current list and error on screen and only raises isRefreshing
     * until fetch finishes.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true) }
            fetch()
        }
    }

    /**
     * Both flags are cleared on either outcome, so the fetch ends the spinner of whichever call
     * started it. On failure the old friend list stays and only error is set.
     */
    private suspend fun fetch() {
        try {
            val friends = repository.friends()
            _uiState.update { it.copy(friends = friends, isLoading = false, isRefreshing = false, error = null) }
        } catch (e: Exception) {
            _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = e.toMochiError()) }
        }
    }

    fun onSearchQueryChanged(query: String) = _uiState.update { it.copy(searchQuery = query) }

    fun dismissWelcome() = _uiState.update { it.copy(showWelcome = false) }

    /** The friends whose name or id holds the search query, ignoring case. */
    fun filteredFriends(): List<Friend> {
        val state = _uiState.value
        val query = state.searchQuery.trim()
        // A whitespace-only query such as "  " trims to empty and returns the full list. A query
        // such as "an" would keep a friend named "Dana".
        if (query.isEmpty()) return state.friends
        return state.friends.filter { it.name.contains(query, ignoreCase = true) || it.id.contains(query, ignoreCase = true) }
    }

    fun messageFriend(friend: Friend) {
        // trySend does not suspend, so this can run straight from a click handler outside any
        // coroutine.
        _events.trySend(FriendsEvent.MessageFriend(friend.id, friend.name))
    }

    fun requestRemoveFriend(friend: Friend) = _uiState.update { it.copy(removeTarget = friend) }

    fun dismissRemoveFriend() = _uiState.update { it.copy(removeTarget = null) }

    fun confirmRemoveFriend() {
        // Nothing happens if no removal was requested. The target is read and cleared before the
        // launch, so the dialog closes at once and a second confirm finds no target.
        val friend = _uiState.value.removeTarget ?: return
        _uiState.update { it.copy(removeTarget = null) }
        viewModelScope.launch {
            try {
                repository.relation(friend.id, "remove")
                // The friend is filtered out by id only after the server call succeeds. On failure
                // the list is left as it was and a toast is sent.
                _uiState.update { state -> state.copy(friends = state.friends.filter { it.id != friend.id }) }
            } catch (e: Exception) {
                _events.send(FriendsEvent.Toast(e.toMochiError().userMessage()))
            }
        }
    }

    fun openAddDialog() = _uiState.update { it.copy(showAddDialog = true) }

    /**
     * Closing resets the query, results and preview so the dialog opens fresh next time.
     * invitedUserIds is kept, so users already invited stay marked.
     */
    fun closeAddDialog() =
        _uiState.update { it.copy(showAddDialog = false, addQuery = "", searchResults = emptyList(), addPreview = null) }

    fun onAddQueryChanged(query: String) {
        _uiState.update { it.copy(addQuery = query) }
        // A blank query clears the results without calling the repository and also ends any search
        // spinner.
        if (query.isBlank()) {
            _uiState.update { it.copy(searchResults = emptyList(), isSearching = false) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSearching = true) }
            try {
                // The search sends the trimmed text. The staleness check below compares the
                // untrimmed query with addQuery.
                val users = repository.search(query.trim())
                // A slower reply to an older query must not replace the newer one's results.
                _uiState.update { if (it.addQuery == query) it.copy(searchResults = users, isSearching = false) else it }
            } catch (e: Exception) {
                _uiState.update { it.copy(isSearching = false) }
                _events.send(FriendsEvent.Toast(e.toMochiError().userMessage()))
            }
        }
    }

    /**
     * Goes through the blank-query path above, so the results clear without a search.
     */
    fun clearAddQuery() = onAddQueryChanged("")

    fun selectUser(user: User) {
        // A new preview object is made for each pick. The checks below compare by identity, so a
        // reply is dropped if the user went back or picked someone else in the meantime, even the
        // same user again.
        val preview = AddFriendPreview(user)
        _uiState.update { it.copy(addPreview = preview) }
        viewModelScope.launch {
            try {
                val information = repository.person(user.id)
                _uiState.update { if (it.addPreview === preview) it.copy(addPreview = preview.copy(information = information, isLoading = false)) else it }
            } catch (e: Exception) {
                _uiState.update { if (it.addPreview === preview) it.copy(addPreview = preview.copy(isLoading = false, error = e.toMochiError())) else it }
            }
        }
    }

    fun backToSearch() = _uiState.update { it.copy(addPreview = null) }

    fun sendInvitation(user: User) {
        viewModelScope.launch {
            // addingUserId marks the one user being invited and is cleared on both success and
            // failure.
            _uiState.update { it.copy(addingUserId = user.id) }
            try {
                val person = repository.relation(user.id, "invite")
                // On success the user is recorded as invited and the preview closes.
                _uiState.update { it.copy(addingUserId = null, invitedUserIds = it.invitedUserIds + user.id, addPreview = null) }
                // An invitation the other side auto-accepts makes a friend at once.
                if (person.relation == "friend") fetch()
            } catch (e: Exception) {
                _uiState.update { it.copy(addingUserId = null) }
                _events.send(FriendsEvent.Toast(e.toMochiError().userMessage()))
            }
        }
    }
}
