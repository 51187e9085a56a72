/*
 * Holds the screen state of one CRM, whose id comes from the crmId saved-state entry, and reaches
 * the server through the repository. Every change goes through update, which writes the StateFlow
 * and then copies its value into a Compose state, so both collectors and composables calling the
 * getters see it. load fetches details, objects and people one after another and replaces them
 * together. createObject shows the new object before the server answers, and other changes go
 * through mutate, which calls the server and then reloads. Filtering, sorting and field lists are
 * worked out on each read from the current state.
 */
package org.telvara.crm.ui.crm

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.crm.model.CrmField
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.CrmView
import org.telvara.crm.model.FieldOption
import org.telvara.crm.repository.CrmsRepository
import javax.inject.Inject

@HiltViewModel
class CrmViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: CrmsRepository,
) : ViewModel() {
    /**
     * Empty when no crmId was passed, and this value goes into every repository call.
     */
    val crmId: String = savedStateHandle.get<String>("crmId").orEmpty()

    /** No view chosen: every object, as a tree. */
    val ALL_OBJECTS_VIEW: CrmView? = null

    private val _uiState = MutableStateFlow(CrmUiState())
    val uiState: StateFlow<CrmUiState> = _uiState.asStateFlow()

    // The same state as snapshot state: composables that call the getters below read it, so they
    // recompose when it changes even where their view model argument is unchanged.
    private val current = mutableStateOf(CrmUiState())

    /**
     * Reads the flow back after updating it, so the copy holds exactly what the flow holds even
     * when update retried its function.
     */
    private fun update(change: (CrmUiState) -> CrmUiState) {
        _uiState.update(change)
        current.value = _uiState.value
    }
    /**
     * A counter that only grows, so each created object gets a new temporary id.
     */
    private var pending = 0

    private fun load(refreshing: Boolean) {
        viewModelScope.launch {
            // A first load shows the full loading state and a later one shows the refresh state;
            // either way any old error is cleared.
            update { it.copy(isLoading = !refreshing, isRefreshing = refreshing, error = null) }
            try {
                // The three calls run in turn, and if any of them fails, none of the replies is
                // kept and the error is shown instead.
                val details = repository.info(crmId)
                val objects = repository.objects(crmId)
                val people = repository.people(crmId)
                // The server's objects replace the list, with failed creates added back so they
                // stay on screen flagged. The active view is kept if it still exists; otherwise
                // the lowest-ranked view is used, or none when the CRM has no views.
                update { s ->
                    s.copy(
                        crmDetails = details,
                        objects = objects.objects + s.objects.filter { it.id in s.failedCreates },
                        watched = objects.watched.toSet(),
                        people = people,
                        activeViewId = s.activeViewId?.takeIf { id -> details.views.any { it.id == id } }
                            ?: details.views.minByOrNull { it.rank }?.id,
                        isLoading = false,
                        isRefreshing = false,
                    )
                }
            } catch (e: Exception) {
                update { it.copy(isLoading = false, isRefreshing = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Once details exist, a refresh keeps the loaded content on screen instead of showing a full
     * loading state.
     */
    fun refresh() = load(refreshing = _uiState.value.crmDetails != null)

    fun clearError() = update { it.copy(error = null) }

    /**
     * Reads the snapshot copy, so a composable calling this recomposes when the view changes. The
     * result is null when no view is active or its id is gone.
     */
    fun getActiveView(): CrmView? = current.value.run { crmDetails?.views?.firstOrNull { it.id == activeViewId } }

    /**
     * Filters are cleared on a view change, because the filter fields come from the new view's
     * classes.
     */
    fun selectView(id: String?) = update { it.copy(activeViewId = id, filters = emptyMap()) }

    fun selectObject(id: String?) = update { it.copy(selectedObjectId = id) }

    fun showCreateObjectDialog(parentId: String? = null) =
        update { it.copy(showCreateObjectDialog = true, createObjectParent = parentId) }

    fun hideCreateObjectDialog() = update { it.copy(showCreateObjectDialog = false, createObjectParent = null) }

    /**
     * Shows the object at once under a temporary id, then swaps in the server's; one the server
     * refused stays, flagged as failed.
     */
    fun createObject(classId: String, title: String, parentId: String? = null, initialValues: Map<String, String> = emptyMap()) {
        // The first create gets pending-1 and the next pending-2.
        val tempId = "pending-${++pending}"
        // An Int.MAX_VALUE rank puts the temporary object last when objects are sorted by rank.
        val temp = CrmObject(id = tempId, parent = parentId.orEmpty(), objectClass = classId, readable = title, rank = Int.MAX_VALUE, values = initialValues)
        // The temporary object appears at once, and the creating flag is set before the request
        // starts.
        update { it.copy(objects = it.objects + temp, isCreatingObject = true) }
        viewModelScope.launch {
            try {
                val created = repository.createObject(crmId, classId, title, parentId, initialValues)
                // The server's object replaces the temporary one by id, so it keeps its place in
                // the list, and the dialog closes.
                update { s ->
                    s.copy(objects = s.objects.map { if (it.id == tempId) created else it }, isCreatingObject = false, showCreateObjectDialog = false, createObjectParent = null)
                }
            } catch (e: Exception) {
                // The temporary object stays in the list, and its id goes into failedCreates,
                // which isFailedCreate reads and load keeps.
                update {
                    it.copy(failedCreates = it.failedCreates + tempId, isCreatingObject = false, showCreateObjectDialog = false, error = e.toMochiError())
                }
            }
        }
    }

    fun isFailedCreate(id: String): Boolean = id in current.value.failedCreates

    fun updateSearchQuery(query: String) = update { it.copy(searchQuery = query) }

    fun updateSearchText(query: String) = updateSearchQuery(query)

    fun toggleWatchedOnly() = update { it.copy(watchedOnly = !it.watchedOnly) }

    val activeFilters: Map<String, String> get() = current.value.filters

    /**
     * Blank values are dropped, so a blank choice means no filter on that field.
     */
    fun applyFilters(filters: Map<String, String>) = update { it.copy(filters = filters.filterValues { v -> v.isNotBlank() }) }

    /** The objects the search text (on title or number), watched-only and the filters leave. */
    val filteredObjects: List<CrmObject>
        get() {
            val s = current.value
            // The query is trimmed, so a search of only spaces matches everything.
            val query = s.searchQuery.trim()
            // The search matches a title containing it in any case, or a number equal to it: 42
            // matches object 42 but not 142. A filter matches the field's single value or any of
            // its list values, so filter b matches a multi field holding [a, b].
            return s.objects.filter { obj ->
                (query.isEmpty() || title(obj).contains(query, ignoreCase = true) || obj.number.toString() == query) &&
                    (!s.watchedOnly || obj.id in s.watched) &&
                    s.filters.all { (field, value) -> obj.stringValue(field) == value || value in obj.listValue(field) }
            }
        }

    private fun title(obj: CrmObject): String {
        // Uses the field the class names as its title, and falls back to readable when that value
        // is blank or the class is unknown.
        val titleField = current.value.crmDetails?.classes?.firstOrNull { it.id == obj.objectClass }?.title.orEmpty()
        return obj.stringValue(titleField).ifBlank { obj.readable }
    }

    /** The fields of the active view's classes (every class for a view that names none), once each. */
    private fun viewFields(): List<CrmField> {
        // Empty until the details have loaded.
        val details = current.value.crmDetails ?: return emptyList()
        // A view that names no classes, or no view at all, uses every class.
        val classes = getActiveView()?.classes?.takeIf { it.isNotEmpty() } ?: details.classes.map { it.id }
        // The first field with each id is kept, then all are put in rank order.
        return classes.flatMap { details.fields[it].orEmpty() }.distinctBy { it.id }.sortedBy { it.rank }
    }

    fun getActiveFilterFields(): List<CrmField> = viewFields().filter { it.filter }

    /**
     * Checklist fields are left out, and each pair holds a field id and its display name.
     */
    fun getSortFieldOptions(): List<Pair<String, String>> =
        viewFields().filter { it.fieldtype != "checklist" }.map { it.id to it.name }

    /**
     * Sort settings are kept per view id, with no view stored under the empty key.
     */
    fun getActiveSortField(): String? = current.value.run { sortByView[activeViewId.orEmpty()] }

    fun getActiveSortDirection(): String? = current.value.run { sortDirByView[activeViewId.orEmpty()] }

    fun setActiveSortField(slug: String) = update { it.copy(sortByView = it.sortByView + (it.activeViewId.orEmpty() to slug)) }

    fun setSortField(field: String) = setActiveSortField(field)

    fun toggleSortDirection() = update {
        val view = it.activeViewId.orEmpty()
        // Anything but desc, including no setting yet, becomes desc, and desc becomes asc, so the
        // first toggle sorts descending.
        it.copy(sortDirByView = it.sortDirByView + (view to if (it.sortDirByView[view] == "desc") "asc" else "desc"))
    }

    /** Sorts by the active view's sort field (rank when none), numbers as numbers; "desc" reverses. */
    fun sortObjects(objects: List<CrmObject>): List<CrmObject> {
        // Defaults to rank, which puts temporary objects last.
        val field = getActiveSortField() ?: "rank"
        // For created and updated, a missing or non-numeric value counts as 0. For other fields,
        // values that don't parse as numbers come first and compare as lowercased text, then
        // numbers in numeric order: abc, 9, 10.
        val sorted = when (field) {
            "rank" -> objects.sortedBy { it.rank }
            "number" -> objects.sortedBy { it.number }
            "created", "updated" -> objects.sortedBy { (it.values[field] as? Number)?.toDouble() ?: 0.0 }
            else -> objects.sortedWith(compareBy({ it.stringValue(field).toDoubleOrNull() }, { it.stringValue(field).lowercase() }))
        }
        // Descending reverses the whole ascending result, ties included.
        return if (getActiveSortDirection() == "desc") sorted.reversed() else sorted
    }

    /** The options of a field over every class that has it, once each, by rank. */
    fun getAllOptionsForField(fieldId: String): List<FieldOption> =
        current.value.crmDetails?.options?.values.orEmpty()
            .flatMap { it[fieldId].orEmpty() }
            .distinctBy { it.id }
            .sortedBy { it.rank }

    /**
     * Only the card fields of that class, in rank order; empty before details load or for an
     * unknown class.
     */
    fun getCardFields(classId: String): List<CrmField> =
        current.value.crmDetails?.fields?.get(classId).orEmpty().filter { it.card }.sortedBy { it.rank }

    /**
     * Moves an object: sets [field] to [value] (the column), [rowFieldId] to [rowValue] (the
     * swimlane), [parent] ("" for the top level) and its place among its new siblings, [rank]
     * counting from 1 (0 or less puts it first).
     */
    fun moveObject(
        objectId: String,
        field: String = "",
        value: String? = null,
        rank: Int = 0,
        rowFieldId: String? = null,
        rowValue: String? = null,
        parent: String? = null,
    ) {
        // moveObject(x, field = status, value = done) sends field, value and rank 1, while a move
        // that only changes the swimlane sends row and rowvalue without a rank.
        val body = buildMap<String, Any?> {
            if (field.isNotBlank() && value != null) { put("field", field); put("value", value) }
            if (rowFieldId != null && rowValue != null) { put("row", rowFieldId); put("rowvalue", rowValue) }
            if (parent != null) put("parent", parent)
            // Rank is sent only with a column or parent change, and never below 1.
            if (field.isNotBlank() || parent != null) put("rank", rank.coerceAtLeast(1))
        }
        // The reply is ignored; the reload that follows shows the result.
        mutate { repository.move(crmId, objectId, body) }
    }

    fun reparentObject(id: String, parentId: String) {
        // Refuses a move under the object itself or under any of its descendants: with A the
        // parent of B, moving A under B fails here before any request is sent.
        if (parentId == id || parentId in collectDescendants(id)) {
            update { it.copy(error = MochiError.RequestFailed("An object can't be moved under itself.")) }
            return
        }
        mutate { repository.move(crmId, id, mapOf("parent" to parentId)) }
    }

    fun deleteObject(id: String) = mutate { repository.deleteObject(crmId, id) }

    /** Every object below [id], through any depth. */
    fun collectDescendants(id: String): Collection<String> {
        val objects = current.value.objects
        val found = mutableSetOf<String>()
        var level = listOf(id)
        while (level.isNotEmpty()) {
            // Each pass takes the objects whose parent is in the last level. found.add returns
            // false for an id already seen, so a loop in the parent links ends the walk. For A
            // with child B and grandchild C the levels are [A], [B], [C], [], giving {B, C}.
            level = objects.filter { it.parent in level && found.add(it.id) }.map { it.id }
        }
        return found
    }

    /**
     * Sends the full new order of the field's options.
     */
    fun reorderColumnOptions(fieldId: String, order: List<String>) = mutate { repository.reorderOptions(crmId, fieldId, order) }

    fun renameColumnOption(fieldId: String, optionId: String, name: String) = mutate { repository.renameOption(crmId, fieldId, optionId, name) }

    fun deleteColumnOption(fieldId: String, optionId: String) = mutate { repository.deleteOption(crmId, fieldId, optionId) }

    /** Runs a change on the server, then reloads what it touched. */
    private fun mutate(block: suspend () -> Any) {
        // On success it starts a refreshing load; on failure it shows the error and does not
        // reload.
        viewModelScope.launch {
            try {
                block()
                load(refreshing = true)
            } catch (e: Exception) {
                update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
