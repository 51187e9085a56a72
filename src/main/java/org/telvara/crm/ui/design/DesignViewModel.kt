/*
 * Loads one CRM's design details into a single state flow and sends each design edit to the
 * server. Every edit goes through change, which runs the call through the repository and, on
 * success, reloads the whole details, so the screen only shows what the server returned. The class
 * and field selections live in the same state, and picking a class clears the field selection.
 * Failures from loading or editing land in error without clearing the details already loaded.
 */
package org.telvara.crm.ui.design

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
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmView
import org.telvara.crm.repository.CrmsRepository
import javax.inject.Inject

/**
 * selectedFieldId only makes sense inside selectedClassId, which is why selectClass resets it.
 */
data class DesignUiState(
    val isLoading: Boolean = false,
    val crmDetails: CrmDetails? = null,
    val error: MochiError? = null,
    val selectedFieldId: String? = null,
    val selectedClassId: String? = null,
)

@HiltViewModel
class DesignViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: CrmsRepository,
) : ViewModel() {
    /**
     * Read from the "crmId" navigation argument, which the design route carries, and passed to
     * every call below.
     */
    val crmId: String = savedStateHandle.get<String>("crmId").orEmpty()
    private val api = repository.api
    private val _uiState = MutableStateFlow(DesignUiState())
    val uiState: StateFlow<DesignUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            // isLoading is set before the request, and either outcome below clears it.
            _uiState.update { it.copy(isLoading = true) }
            try {
                val details = repository.info(crmId)
                // A success also clears an earlier error, including one left by a failed edit.
                _uiState.update { it.copy(crmDetails = details, isLoading = false, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Choosing another class, or clearing it with null, drops the field selection as well.
     */
    fun selectClass(id: String?) = _uiState.update { it.copy(selectedClassId = id, selectedFieldId = null) }

    fun selectField(id: String?) = _uiState.update { it.copy(selectedFieldId = id) }

    fun createClass(name: String) = change { api.createClass(crmId, mapOf("name" to name)) }

    fun createField(classId: String, name: String, type: String) =
        change { api.createField(crmId, classId, mapOf("name" to name, "fieldtype" to type)) }

    /** Sets the classes whose objects may be parents of [classId]'s ("" for the top level). */
    fun setParents(classId: String, parents: List<String>) = change { api.setHierarchy(crmId, classId, mapOf("parents" to parents)) }

    fun createOption(classId: String, fieldId: String, name: String) =
        change { api.createOption(crmId, classId, fieldId, mapOf("name" to name)) }

    fun renameOption(fieldId: String, optionId: String, name: String) = change { api.renameOption(crmId, fieldId, optionId, mapOf("name" to name)) }

    fun deleteOption(fieldId: String, optionId: String) = change { api.deleteOption(crmId, fieldId, optionId) }

    /** Saves a view: a new one when its id is blank. */
    fun saveView(view: CrmView) {
        val body = mapOf(
            "name" to view.name, "viewtype" to view.viewtype, "columns" to view.columns,
            "rows" to view.rows, "border" to view.border, "classes" to view.classes,
        )
        // A blank id means create, otherwise the view with that id is edited; both send the same
        // body.
        change { if (view.id.isBlank()) api.createView(crmId, body) else api.editView(crmId, view.id, body) }
    }

    fun deleteView(id: String) = change { api.deleteView(crmId, id) }

    /** [ids] is the views' ids in their new order, comma-separated. */
    fun reorderViews(ids: String) = change { api.reorderViews(crmId, mapOf("order" to ids)) }

    /**
     * [block] runs through repository.call, and only if it returns normally does load fetch fresh
     * details. On failure the error is shown and isLoading is left as it was.
     */
    private fun change(block: suspend () -> Any) {
        viewModelScope.launch {
            try {
                repository.call(block)
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
