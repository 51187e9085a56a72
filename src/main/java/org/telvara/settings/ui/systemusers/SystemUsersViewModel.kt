/*
 * Keeps one state for a paged, searchable, sortable list of server users, and runs create, edit,
 * status, delete and session actions against SystemUsersApi. Every filter or paging setter first
 * rewrites the query fields in the state and then calls load, which reads them back. Mutations go
 * through mutate, which raises mutating, sets a toast from the outcome and reloads the list. The
 * UI clears a toast by calling toastShown.
 */
package org.telvara.settings.ui.systemusers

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
import org.telvara.android.auth.AuthRepository
import org.telvara.settings.api.Session
import org.telvara.settings.api.SystemUser
import org.telvara.settings.api.SystemUsersApi
import javax.inject.Inject

/**
 * count is the server's total for the query. offset and limit pick the page. toast stays set until
 * toastShown. mutating is true while a mutation launched by mutate is running.
 */
internal data class SystemUsersUiState(
    val users: List<SystemUser> = emptyList(),
    val count: Int = 0,
    val offset: Int = 0,
    val limit: Int = 25,
    val search: String = "",
    val sort: SystemUsersSort = SystemUsersSort.USERNAME,
    val order: SystemUsersOrder = SystemUsersOrder.ASC,
    val currentUsername: String = "",
    val mutating: Boolean = false,
    val sessions: List<Session> = emptyList(),
    val toast: SystemUsersToast? = null,
    val error: MochiError? = null,
)

/** The server's users, searched, sorted and paged; create, edit, suspend, delete, and their sessions. */
@HiltViewModel
class SystemUsersViewModel @Inject constructor(
    private val api: SystemUsersApi,
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(SystemUsersUiState())
    internal val uiState: StateFlow<SystemUsersUiState> = _uiState.asStateFlow()

    /**
     * The account lookup and the first load run as separate coroutines, so either may finish
     * first. A failed lookup leaves currentUsername empty and sets error.
     */
    init {
        viewModelScope.launch {
            try {
                val me = authRepository.account().identity
                _uiState.update { it.copy(currentUsername = me) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
        load()
    }

    fun setSearch(search: String) {
        // Resetting offset to 0 with every new search, sort or limit starts the new result set at
        // its first page.
        _uiState.update { it.copy(search = search, offset = 0) }
        load()
    }

    /** Sorts by [sort]; choosing the same column again turns the order round. */
    internal fun setSort(sort: SystemUsersSort) {
        _uiState.update {
            // The same column while ascending flips to DESC; anything else, including a new
            // column, starts at ASC. For example, USERNAME ASC and then USERNAME again gives DESC,
            // and a third tap gives ASC.
            val order = if (it.sort == sort && it.order == SystemUsersOrder.ASC) SystemUsersOrder.DESC else SystemUsersOrder.ASC
            it.copy(sort = sort, order = order, offset = 0)
        }
        load()
    }

    fun setLimit(limit: Int) {
        _uiState.update { it.copy(limit = limit, offset = 0) }
        load()
    }

    fun previousPage() {
        _uiState.update { it.copy(offset = (it.offset - it.limit).coerceAtLeast(0)) }
        load()
    }

    fun nextPage() {
        // Moves on only while a further page exists: offset 25, limit 25 and count 60 give 50.
        // After that, 75 is not below 60, so the offset stays and load fetches the same page
        // again.
        _uiState.update { if (it.offset + it.limit < it.count) it.copy(offset = it.offset + it.limit) else it }
        load()
    }

    fun create(username: String, email: String, role: String, onDone: (Boolean) -> Unit) =
        mutate(SystemUsersToast.USER_CREATED, SystemUsersToast.CREATE_FAILED, onDone) {
            api.create(mapOf("username" to username, "email" to email, "role" to role))
        }

    fun edit(user: SystemUser, email: String, role: String, onDone: (Boolean) -> Unit) =
        mutate(SystemUsersToast.USER_UPDATED, SystemUsersToast.UPDATE_FAILED, onDone) {
            api.edit(user.id, mapOf("email" to email, "role" to role))
        }

    fun toggleStatus(user: SystemUser, onDone: (Boolean) -> Unit) {
        // Any status but "suspended" leads to suspension; a suspended user is set back to
        // "active".
        val suspend = user.status != "suspended"
        mutate(if (suspend) SystemUsersToast.USER_SUSPENDED else SystemUsersToast.SUSPENSION_REMOVED, SystemUsersToast.STATUS_FAILED, onDone) {
            api.status(user.id, mapOf("status" to if (suspend) "suspended" else "active"))
        }
    }

    fun delete(id: String, onDone: (Boolean) -> Unit) =
        mutate(SystemUsersToast.USER_DELETED, SystemUsersToast.DELETE_FAILED, onDone) { api.delete(id) }

    fun loadSessions(id: String) {
        // Clearing first keeps another user's sessions from showing while this request runs.
        _uiState.update { it.copy(sessions = emptyList()) }
        viewModelScope.launch {
            try {
                val sessions = api.sessions(id).sessions
                _uiState.update { it.copy(sessions = sessions) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun revokeSession(userId: String, sessionId: String) =
        mutate(SystemUsersToast.SESSION_REVOKED, SystemUsersToast.REVOKE_FAILED, {}) {
            api.revokeSession(userId, sessionId)
            // The session list is fetched again inside the block, so a failure there also ends in
            // REVOKE_FAILED.
            _uiState.update { it.copy(sessions = api.sessions(userId).sessions) }
        }

    fun toastShown() = _uiState.update { it.copy(toast = null) }

    /**
     * Failures are not written to error; they only pick the failed toast and pass false to onDone.
     * The list is reloaded after either outcome.
     */
    private fun mutate(done: SystemUsersToast, failed: SystemUsersToast, onDone: (Boolean) -> Unit, block: suspend () -> Any) {
        _uiState.update { it.copy(mutating = true) }
        viewModelScope.launch {
            val ok = try {
                block()
                true
            } catch (e: Exception) {
                false
            }
            _uiState.update { it.copy(mutating = false, toast = if (ok) done else failed) }
            onDone(ok)
            load()
        }
    }

    private fun load() {
        viewModelScope.launch {
            try {
                val s = _uiState.value
                val r = api.list(s.search, s.sort.name.lowercase(), s.order.name.lowercase(), s.offset, s.limit)
                // A list answered after another search, sort or page was asked for is stale: drop it.
                _uiState.update {
                    val same = it.search == s.search && it.sort == s.sort && it.order == s.order && it.offset == s.offset && it.limit == s.limit
                    // A kept answer clears any earlier error. A failed request keeps the users
                    // already shown.
                    if (same) it.copy(users = r.users, count = r.count, error = null) else it
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
