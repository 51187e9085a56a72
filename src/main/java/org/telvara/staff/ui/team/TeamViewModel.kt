/*
 * Holds the staff team list and the add-member dialog's state, and sends team changes to the staff
 * repository. Every change goes through the private run helper, which marks the state as
 * submitting, clears the last action error and, on success, reloads the list; a failure is kept as
 * actionError. Opening or closing the add dialog rebuilds the state from defaults.
 */
package org.telvara.staff.ui.team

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
import org.telvara.android.auth.SessionManager
import org.telvara.staff.model.DirectorySearchResult
import org.telvara.staff.model.TeamMember
import org.telvara.staff.repository.StaffRepository
import javax.inject.Inject

/** The team list, and the add-member dialog: its search, the person picked and the role. */
data class TeamUiState(
    val members: List<TeamMember> = emptyList(),
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val addOpen: Boolean = false,
    val search: String = "",
    val results: List<DirectorySearchResult> = emptyList(),
    val addSelectedId: String? = null,
    val addSelectedName: String = "",
    val addRole: String = "moderator",
    val submitting: Boolean = false,
    val actionError: MochiError? = null,
)

@HiltViewModel
class TeamViewModel @Inject constructor(
    private val repo: StaffRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    private val _state = MutableStateFlow(TeamUiState())
    val state: StateFlow<TeamUiState> = _state.asStateFlow()

    val serverUrl: String? = sessionManager.serverUrlNow()

    init {
        load()
    }

    /**
     * isLoading is not set again here, so a reload after a change keeps the old list on screen
     * until the new one replaces it.
     */
    fun load() {
        viewModelScope.launch {
            try {
                val members = repo.team()
                _state.update { it.copy(members = members, isLoading = false, error = null) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Only members and isLoading are carried over, so the search, results, chosen person, role
     * (back to moderator) and any errors start fresh each time.
     */
    fun openAdd(open: Boolean) = _state.update { TeamUiState(members = it.members, isLoading = it.isLoading, addOpen = open) }

    fun search(query: String) {
        _state.update { it.copy(search = query) }
        viewModelScope.launch {
            try {
                // A blank query clears the results without a network call.
                val results = if (query.isBlank()) emptyList() else repo.directory(query)
                // Results are kept only if the query is still current: typing "an" then "ann"
                // drops a late answer for "an".
                if (_state.value.search == query) _state.update { it.copy(results = results) }
            } catch (e: Exception) {
                _state.update { it.copy(actionError = e.toMochiError()) }
            }
        }
    }

    fun selectPerson(id: String?, name: String) = _state.update { it.copy(addSelectedId = id, addSelectedName = name) }

    fun setAddRole(role: String) = _state.update { it.copy(addRole = role) }

    fun add() {
        val s = _state.value
        // Nothing happens until a person has been picked.
        val member = s.addSelectedId ?: return
        run {
            repo.addMember(member, s.addRole)
            // Reached only if addMember succeeded, so a failure leaves the dialog open with the
            // error in state.
            openAdd(false)
        }
    }

    fun setRole(member: TeamMember, role: String) = run { repo.act("team", member.id, "role", "role" to role) }

    fun remove(member: TeamMember) = run { repo.act("team", member.id, "remove") }

    private fun run(block: suspend () -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, actionError = null) }
            try {
                block()
                _state.update { it.copy(submitting = false) }
                load()
            } catch (e: Exception) {
                _state.update { it.copy(submitting = false, actionError = e.toMochiError()) }
            }
        }
    }
}
