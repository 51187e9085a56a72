/*
 * Keeps the state of a groups list and handles loading groups and creating new ones. load and
 * create each launch a coroutine in viewModelScope that calls PeopleRepository, then fold either
 * the result or a converted error into one GroupsUiState flow. A successful create also sends
 * OpenGroup with the new id, so the UI can navigate once. Nothing here calls load on construction,
 * so isLoading keeps its default of true until a caller runs load.
 */
package org.telvara.people.ui.groups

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
import org.telvara.people.model.Group
import org.telvara.people.repository.PeopleRepository
import javax.inject.Inject

/**
 * One-shot navigation requests go through the channel rather than the state, so each is handled
 * once and never replayed.
 */
sealed class GroupsEvent {
    data class OpenGroup(val id: String) : GroupsEvent()
}

data class GroupsUiState(
    val groups: List<Group> = emptyList(),
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val showCreate: Boolean = false,
    val isCreating: Boolean = false,
    /** Set when a create was refused for an empty name. */
    val nameRequired: Boolean = false,
)

@HiltViewModel
class GroupsViewModel @Inject constructor(
    private val repository: PeopleRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(GroupsUiState())
    val uiState: StateFlow<GroupsUiState> = _uiState.asStateFlow()

    /**
     * The channel is buffered, so send does not wait for a collector, and receiveAsFlow hands each
     * event to just one collector.
     */
    private val _events = Channel<GroupsEvent>(Channel.BUFFERED)
    val events: Flow<GroupsEvent> = _events.receiveAsFlow()

    fun load() {
        viewModelScope.launch {
            // This clears any earlier error so a retry shows loading, and the groups already
            // listed stay in place during the reload.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val groups = repository.groups()
                _uiState.update { it.copy(groups = groups, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun openCreate() = _uiState.update { it.copy(showCreate = true, nameRequired = false) }

    fun closeCreate() = _uiState.update { it.copy(showCreate = false) }

    fun create(name: String, description: String) {
        // A name of only spaces counts as blank: "  " sets nameRequired and sends no request.
        // openCreate clears the flag again.
        if (name.isBlank()) {
            _uiState.update { it.copy(nameRequired = true) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true) }
            try {
                val group = repository.createGroup(name.trim(), description.trim())
                // The new group goes on the end of the current list instead of causing a reload,
                // and the dialog closes before the open event is sent.
                _uiState.update { it.copy(groups = it.groups + group, isCreating = false, showCreate = false) }
                _events.send(GroupsEvent.OpenGroup(group.id))
            } catch (e: Exception) {
                // showCreate stays true on failure, so the dialog remains open for another try.
                _uiState.update { it.copy(isCreating = false, error = e.toMochiError()) }
            }
        }
    }
}
