package org.telvara.projects.ui.project

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.projects.model.FieldOption
import org.telvara.projects.model.ProjectField
import org.telvara.projects.model.ProjectObject
import org.telvara.projects.model.ProjectView
import org.telvara.projects.repository.ProjectsRepository
import javax.inject.Inject

@HiltViewModel
class ProjectViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ProjectsRepository,
) : ViewModel() {
    val projectId: String = savedStateHandle["projectId"] ?: ""

    private val _uiState = MutableStateFlow(ProjectUiState())
    val uiState: StateFlow<ProjectUiState> = _uiState.asStateFlow()

    private fun load(refreshing: Boolean = false) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = !refreshing, isRefreshing = refreshing, error = null) }
            try {
                val details = repository.info(projectId)
                val objects = repository.objects(projectId)
                val people = repository.people(projectId)
                _uiState.update { state ->
                    state.copy(
                        projectDetails = details,
                        objects = objects.objects,
                        watched = objects.watched.toSet(),
                        people = people,
                        // The first view by rank opens unless one is chosen and still there.
                        activeViewId = state.activeViewId?.takeIf { id -> details.views.any { it.id == id } }
                            ?: details.views.sortedBy { it.rank ?: 0 }.firstOrNull()?.id,
                        isLoading = false,
                        isRefreshing = false,
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = e.toMochiError()) }
            }
        }
    }

    fun refresh() = load(refreshing = _uiState.value.projectDetails != null)

    fun clearError() = _uiState.update { it.copy(error = null) }

    fun selectView(id: String) = _uiState.update { it.copy(activeViewId = id) }

    fun getActiveView(): ProjectView? = _uiState.value.let { state ->
        state.projectDetails?.views?.firstOrNull { it.id == state.activeViewId }
    }

    fun updateSearchQuery(query: String) = _uiState.update { it.copy(searchQuery = query) }

    fun toggleWatchedOnly() = _uiState.update { it.copy(watchedOnly = !it.watchedOnly) }

    fun selectObject(id: String?) = _uiState.update { it.copy(selectedObjectId = id) }

    fun showCreateObjectDialog(parentId: String? = null) =
        _uiState.update { it.copy(showCreateObjectDialog = true, createObjectParent = parentId) }

    fun hideCreateObjectDialog() = _uiState.update { it.copy(showCreateObjectDialog = false, createObjectParent = null) }

    fun createObject(classId: String, title: String, parentId: String? = null, initialValues: Map<String, String> = emptyMap()) {
        viewModelScope.launch {
            _uiState.update { it.copy(isCreatingObject = true) }
            try {
                repository.createObject(projectId, classId, title, parentId, initialValues)
                val objects = repository.objects(projectId)
                _uiState.update {
                    it.copy(objects = objects.objects, watched = objects.watched.toSet(), isCreatingObject = false, showCreateObjectDialog = false)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isCreatingObject = false, error = e.toMochiError()) }
            }
        }
    }

    /** The title of an object: its class's title field, else its readable id, else PREFIX-N. */
    fun objectTitle(obj: ProjectObject): String {
        val details = _uiState.value.projectDetails
        val titleField = details?.classes?.firstOrNull { it.id == obj.objectClass }?.title.orEmpty()
        return obj.stringValue(titleField).takeIf { titleField.isNotBlank() && it.isNotBlank() }
            ?: obj.readable.ifBlank { "${details?.project?.prefix.orEmpty()}-${obj.number}" }
    }

    /** Objects matching the search (title, reference or any value) and, if chosen, only the watched ones. */
    fun getFilteredObjects(): List<ProjectObject> {
        val state = _uiState.value
        val query = state.searchQuery.trim()
        return sortObjects(
            state.objects.filter { obj ->
                (!state.watchedOnly || obj.id in state.watched) &&
                    (query.isEmpty() || objectTitle(obj).contains(query, true) || obj.readable.contains(query, true) ||
                        obj.values.values.any { it?.toString()?.contains(query, true) == true })
            },
        )
    }

    /** Options of a field in rank order, gathered across the classes that have it. */
    fun getAllOptionsForField(fieldId: String): List<FieldOption> =
        _uiState.value.projectDetails?.options?.values.orEmpty()
            .flatMap { it[fieldId].orEmpty() }
            .distinctBy { it.id }
            .sortedBy { it.rank }

    /** The fields a class shows on its card, in rank order. */
    fun getCardFields(classId: String): List<ProjectField> =
        _uiState.value.projectDetails?.fields?.get(classId).orEmpty().filter { it.card }.sortedBy { it.rank }

    /** Slug and name of each way to sort: rank, number, created, updated, then the fields. */
    fun getSortFieldOptions(): List<Pair<String, String>> {
        val fields = _uiState.value.projectDetails?.fields?.values.orEmpty().flatten().distinctBy { it.id }
        return listOf("rank" to "rank", "number" to "number", "created" to "created", "updated" to "updated") +
            fields.map { it.id to it.name }
    }

    fun getActiveSortField(): String? {
        val view = getActiveView() ?: return null
        return _uiState.value.sortByView[view.id] ?: view.sort.ifBlank { null }
    }

    fun getActiveSortDirection(): String? {
        val view = getActiveView() ?: return null
        return _uiState.value.sortDirByView[view.id] ?: view.direction.ifBlank { null }
    }

    fun setSortField(field: String) {
        val view = getActiveView() ?: return
        _uiState.update { it.copy(sortByView = it.sortByView + (view.id to field)) }
    }

    fun toggleSortDirection() {
        val view = getActiveView() ?: return
        val next = if (getActiveSortDirection() == "desc") "asc" else "desc"
        _uiState.update { it.copy(sortDirByView = it.sortDirByView + (view.id to next)) }
    }

    /** Sorts by the active view's sort field (rank when none); "desc" reverses. */
    fun sortObjects(objects: List<ProjectObject>): List<ProjectObject> {
        val comparator: Comparator<ProjectObject> = when (val field = getActiveSortField() ?: "rank") {
            "rank" -> compareBy({ it.rank }, { it.number })
            "number" -> compareBy { it.number }
            "created" -> compareBy { it.created }
            "updated" -> compareBy { it.updated }
            else -> compareBy<ProjectObject> { it.stringValue(field).toDoubleOrNull() }.thenBy { it.stringValue(field).lowercase() }
        }
        val sorted = objects.sortedWith(comparator)
        return if (getActiveSortDirection() == "desc") sorted.reversed() else sorted
    }

    /** Sets the field to the value (none when the field is blank) and places the object at rank among its siblings. */
    fun moveObject(objectId: String, field: String, value: String?, rank: Int, parent: String? = null) {
        val body = buildMap<String, Any?> {
            if (field.isNotBlank()) put("values", mapOf(field to value.orEmpty()))
            put("rank", rank)
            if (parent != null) put("parent", parent)
        }
        update(objectId, body)
    }

    fun reparentObject(objectId: String, parentId: String) = update(objectId, mapOf("parent" to parentId))

    private fun update(objectId: String, body: Map<String, Any?>) {
        viewModelScope.launch {
            try {
                repository.setValues(projectId, objectId, body)
                val objects = repository.objects(projectId)
                _uiState.update { it.copy(objects = objects.objects, watched = objects.watched.toSet()) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /** Every object below this one, following parents down. */
    fun collectDescendants(objectId: String): Set<String> {
        val byParent = _uiState.value.objects.groupBy { it.parent }
        val result = mutableSetOf<String>()
        val queue = ArrayDeque(listOf(objectId))
        while (queue.isNotEmpty()) {
            byParent[queue.removeFirst()].orEmpty().forEach { if (result.add(it.id)) queue.add(it.id) }
        }
        return result
    }

    fun deleteObject(objectId: String) {
        viewModelScope.launch {
            try {
                repository.deleteObject(projectId, objectId)
                val objects = repository.objects(projectId)
                _uiState.update { it.copy(objects = objects.objects, selectedObjectId = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun reorderColumnOptions(columnFieldId: String, newOrder: List<String>) =
        design { repository.reorderOptions(projectId, columnFieldId, newOrder) }

    fun renameColumnOption(fieldId: String, optionId: String, name: String) =
        design { repository.renameOption(projectId, fieldId, optionId, name) }

    fun deleteColumnOption(fieldId: String, optionId: String) = design { repository.deleteOption(projectId, fieldId, optionId) }

    /** A change to the design, then the project's details again. */
    private fun design(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                val details = repository.info(projectId)
                _uiState.update { it.copy(projectDetails = details) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
