/*
 * Holds the design state for one project, identified by the projectId navigation argument. Every
 * operation, including the first load, goes through change: it marks loading and clears the error,
 * runs the repository call, then reloads the project info. Selection of a class and a field is
 * kept alongside the loaded details, outside that path.
 */
package org.telvara.projects.ui.design

import androidx.lifecycle.SavedStateHandle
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
import org.telvara.projects.model.ProjectDetails
import org.telvara.projects.repository.ProjectsRepository
import javax.inject.Inject

data class DesignUiState(
    val isLoading: Boolean = false,
    val projectDetails: ProjectDetails? = null,
    val error: MochiError? = null,
    val selectedFieldId: String? = null,
    val selectedClassId: String? = null,
)

@HiltViewModel
class DesignViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ProjectsRepository,
) : ViewModel() {
    /**
     * Falls back to an empty id when the navigation argument is missing.
     */
    val projectId: String = savedStateHandle["projectId"] ?: ""

    private val _uiState = MutableStateFlow(DesignUiState())
    val uiState: StateFlow<DesignUiState> = _uiState.asStateFlow()

    init {
        // Loading starts as soon as the view model is created.
        refresh()
    }

    /**
     * An empty change still runs the reload step, so refreshing is just a reload.
     */
    fun refresh() = change {}

    /**
     * Choosing a class clears the field selection, so no field stays selected from the class
     * chosen before.
     */
    fun selectClass(id: String?) = _uiState.update { it.copy(selectedClassId = id, selectedFieldId = null) }

    fun selectField(id: String?) = _uiState.update { it.copy(selectedFieldId = id) }

    /** ids: the views' ids in their new order, comma-separated. */
    fun reorderViews(ids: String) = change { repository.reorderViews(projectId, ids) }

    fun saveView(id: String?, name: String, viewtype: String, columns: String) =
        change { repository.saveView(projectId, id, name, viewtype, columns) }

    fun deleteView(id: String) = change { repository.deleteView(projectId, id) }

    /** Applies a change, then loads the design again. */
    private fun change(block: suspend () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                block()
                val details = repository.info(projectId)
                _uiState.update { it.copy(isLoading = false, projectDetails = details) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}
