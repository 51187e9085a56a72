/*
 * Loads one group and its members for the detail screen, taking the group id from the saved
 * navigation arguments, and keeps the dialog flags and results in a single UiState flow. Load,
 * edit, add member and remove member all go through run, which replaces both group and members
 * with the server's reply. Dialog openers only flip flags, and the confirm methods read and clear
 * those flags before starting network work. Deleting tells the screen to navigate back through the
 * event channel.
 */
package org.telvara.people.ui.groups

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
import org.telvara.people.api.GroupResponse
import org.telvara.people.model.Group
import org.telvara.people.model.GroupMember
import org.telvara.people.repository.PeopleRepository
import javax.inject.Inject

@HiltViewModel
class GroupDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: PeopleRepository,
) : ViewModel() {
    /**
     * isLoading starts true and is cleared only when run succeeds or fails.
     */
    data class UiState(
        val group: Group? = null,
        val members: List<GroupMember> = emptyList(),
        val isLoading: Boolean = true,
        val error: MochiError? = null,
        /** "name" or "description" while that field's editor is open. */
        val editing: String? = null,
        val showAdd: Boolean = false,
        /** Friends and other groups that are not yet members, offered by the add dialog. */
        val candidates: List<GroupMember> = emptyList(),
        val confirmDelete: Boolean = false,
        val removeTarget: GroupMember? = null,
    )

    /**
     * Sealed, so a when over events, as in the screen's collector, must cover every subclass.
     */
    sealed class Event {
        data object NavigateBack : Event()
    }

    /**
     * Read once from the navigation arguments, and every repository call uses this id.
     */
    private val groupId: String = savedStateHandle["groupId"] ?: ""

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private val _events = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = _events.receiveAsFlow()

    /**
     * Loading starts as soon as the view model is created, so the screen does not have to call
     * load.
     */
    init {
        load()
    }

    fun load() = run { repository.group(groupId) }

    fun openEditName() = _uiState.update { it.copy(editing = "name") }

    fun openEditDescription() = _uiState.update { it.copy(editing = "description") }

    fun closeDialogs() =
        _uiState.update { it.copy(editing = null, showAdd = false, confirmDelete = false, removeTarget = null) }

    /** Saves the field being edited; an empty name is not saved. */
    fun saveEdit(value: String) {
        val field = _uiState.value.editing ?: return
        // Mirrors the screen's disabled save button for a blank name, while a description may be
        // saved blank. The value is trimmed, so "  Hikers " is sent as "Hikers".
        if (field == "name" && value.isBlank()) return
        _uiState.update { it.copy(editing = null) }
        // Only the edited field is sent, as a one-entry map keyed by the field name.
        run { repository.updateGroup(groupId, mapOf(field to value.trim())) }
    }

    fun openAddDialog() {
        // Old candidates are cleared first, so the dialog does not show a previous list while the
        // new one loads.
        _uiState.update { it.copy(showAdd = true, candidates = emptyList()) }
        viewModelScope.launch {
            try {
                // Member ids are captured when the coroutine starts, and the filter drops them
                // along with the group itself. Example: with member a, friends a and b, and groups
                // g1 and this group, the candidates are b and g1.
                val members = _uiState.value.members.map { it.id }.toSet()
                val users = repository.friends().map { GroupMember(it.id, it.name, "user") }
                // Friends and groups are fetched one after the other, and a failure in either
                // leaves candidates empty and sets error.
                val groups = repository.groups().map { GroupMember(it.id, it.name, "group") }
                _uiState.update { s -> s.copy(candidates = (users + groups).filter { it.id != groupId && it.id !in members }) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun addMember(member: GroupMember) {
        // The dialog closes before the call, and run then replaces members with the server's list.
        _uiState.update { it.copy(showAdd = false) }
        run { repository.addMember(groupId, member.id, member.type) }
    }

    fun openRemoveConfirm(member: GroupMember) = _uiState.update { it.copy(removeTarget = member) }

    fun confirmRemoveMember() {
        // Does nothing if no member was marked. The target is cleared before the call, so the
        // dialog closes at once.
        val member = _uiState.value.removeTarget ?: return
        _uiState.update { it.copy(removeTarget = null) }
        run { repository.removeMember(groupId, member.id) }
    }

    fun openDeleteConfirm() = _uiState.update { it.copy(confirmDelete = true) }

    fun confirmDelete() {
        _uiState.update { it.copy(confirmDelete = false) }
        viewModelScope.launch {
            try {
                repository.deleteGroup(groupId)
                // NavigateBack is sent only after the delete succeeds. On failure the screen stays
                // and error is set.
                _events.send(Event.NavigateBack)
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /**
     * Shared runner for calls that return the whole group. Success clears any error, and failure
     * leaves the old group and members in place.
     */
    private fun run(block: suspend () -> GroupResponse) {
        viewModelScope.launch {
            try {
                val response = block()
                _uiState.update { it.copy(group = response.group, members = response.members, isLoading = false, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}
