/*
 * Keeps the project list screen's state in one immutable object that each action replaces through
 * the flow, so the screen only reads uiState. Loading, creating and unsubscribing each run in the
 * view model's scope and call the repository. On any exception they keep the current list and
 * record the error as a MochiError. The create dialog opens through showCreateDialog, which
 * fetches the templates first; createProject then appends the returned project and closes the
 * dialog. Search is local: the query lives in the state, and filteredProjects filters the loaded
 * list on every call.
 */
package org.telvara.projects.ui.projectlist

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
import org.telvara.projects.model.Project
import org.telvara.projects.model.Template
import org.telvara.projects.repository.ProjectsRepository
import javax.inject.Inject

data class ProjectListUiState(
    val projects: List<Project> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: MochiError? = null,
    val showCreateDialog: Boolean = false,
    val templates: List<Template> = emptyList(),
    val isCreating: Boolean = false,
    val searchQuery: String = "",
    val showSearch: Boolean = false,
)

@HiltViewModel
class ProjectListViewModel @Inject constructor(
    private val repository: ProjectsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProjectListUiState())
    val uiState: StateFlow<ProjectListUiState> = _uiState.asStateFlow()

    fun load(refreshing: Boolean = false) {
        viewModelScope.launch {
            // The two flags never both hold: a first load shows the full loader and a refresh only
            // the refresh indicator. The old error is cleared before the request so a retry does
            // not keep showing it.
            _uiState.update { it.copy(isLoading = !refreshing, isRefreshing = refreshing, error = null) }
            try {
                val projects = repository.projects()
                // The list is replaced as a whole, not merged, so projects removed on the server
                // disappear here too.
                _uiState.update { it.copy(projects = projects, isLoading = false, isRefreshing = false) }
            } catch (e: Exception) {
                // On failure the previously loaded projects stay on screen; only the flags drop
                // and the error is set.
                _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = e.toMochiError()) }
            }
        }
    }

    fun refresh() = load(refreshing = true)

    /** The projects whose name or description holds the search query, ignoring case. */
    fun filteredProjects(): List<Project> {
        // Trimmed, so a query of only spaces counts as empty and returns the full list; "  api "
        // matches a project named "API gateway".
        val query = _uiState.value.searchQuery.trim()
        val projects = _uiState.value.projects
        if (query.isEmpty()) return projects
        return projects.filter { it.name.contains(query, ignoreCase = true) || it.description.contains(query, ignoreCase = true) }
    }

    /** Opens the dialog once the templates it offers are known. */
    fun showCreateDialog() {
        viewModelScope.launch {
            try {
                val templates = repository.templates()
                _uiState.update { it.copy(templates = templates, showCreateDialog = true) }
            } catch (e: Exception) {
                // On a failed template fetch the dialog is not opened.
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun hideCreateDialog() {
        _uiState.update { it.copy(showCreateDialog = false) }
    }

    fun createProject(name: String, description: String, prefix: String, privacy: String, templateId: String?) {
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true) }
            try {
                val project = repository.create(name, description, prefix, privacy, templateId)
                // The created project is added at the end without reloading. On failure the dialog
                // stays open, since only success sets showCreateDialog to false.
                _uiState.update { it.copy(projects = it.projects + project, isCreating = false, showCreateDialog = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isCreating = false, error = e.toMochiError()) }
            }
        }
    }

    /** Closing the search also clears its query. */
    fun toggleSearch() {
        // The query is set to empty on every toggle, so opening the search also starts from a
        // blank query.
        _uiState.update { it.copy(showSearch = !it.showSearch, searchQuery = "") }
    }

    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun unsubscribe(id: String) {
        viewModelScope.launch {
            try {
                repository.unsubscribe(id)
                // The project leaves the local list only after the repository call returns; on
                // failure it stays listed and the error is set.
                _uiState.update { state -> state.copy(projects = state.projects.filterNot { it.id == id }) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
