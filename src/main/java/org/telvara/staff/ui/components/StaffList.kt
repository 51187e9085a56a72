package org.telvara.staff.ui.components

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.staff.ws.StaffEventsBus

/** A staff list: its rows, the filters it was asked with (by key), and how its last load or action went. */
data class StaffListUiState<T>(
    val items: List<T> = emptyList(),
    val filters: Map<String, String> = emptyMap(),
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val actionError: MochiError? = null,
    val submitting: Boolean = false,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
)

/**
 * The shape every staff list shares: loads with its filters (kept in [handle]), reloads after each
 * action and whenever a staff event of [kind] arrives on [eventsBus]. A list the server pages sets
 * [more] in [fetch]; [loadMore] then appends the next page.
 */
abstract class StaffListViewModel<T>(
    eventsBus: StaffEventsBus?,
    private val kind: String,
    private val handle: SavedStateHandle?,
    filterKeys: List<String> = emptyList(),
) : ViewModel() {
    protected val _state = MutableStateFlow(
        StaffListUiState<T>(filters = filterKeys.mapNotNull { k -> handle?.get<String>(k)?.let { k to it } }.toMap()),
    )
    val state: StateFlow<StaffListUiState<T>> = _state.asStateFlow()

    init {
        if (eventsBus != null) viewModelScope.launch { eventsBus.events.collect { if (it.kind == kind) load() } }
    }

    /** Whether the server has a page after the one [fetch] last fetched. */
    protected var more = false

    /** Page [page] (from 1) of the list; a list the server doesn't page ignores it. */
    protected abstract suspend fun fetch(filters: Map<String, String>, page: Int): List<T>

    private var page = 1
    private var loadJob: Job? = null
    private var moreJob: Job? = null

    fun load() {
        loadJob?.cancel()
        moreJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null, isLoadingMore = false) }
            try {
                val items = fetch(_state.value.filters, 1)
                page = 1
                _state.update { it.copy(items = items, isLoading = false, hasMore = more) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun loadMore() {
        val s = _state.value
        if (!s.hasMore || s.isLoading || s.isLoadingMore) return
        _state.update { it.copy(isLoadingMore = true, actionError = null) }
        moreJob = viewModelScope.launch {
            try {
                val items = fetch(s.filters, page + 1)
                page++
                _state.update { it.copy(items = it.items + items, hasMore = more, isLoadingMore = false) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _state.update { it.copy(isLoadingMore = false, actionError = e.toMochiError()) }
            }
        }
    }

    /** Sets one filter (a blank value clears it) and reloads. */
    fun setFilter(key: String, value: String?) {
        handle?.set(key, value?.ifBlank { null })
        _state.update { s -> s.copy(filters = if (value.isNullOrBlank()) s.filters - key else s.filters + (key to value)) }
        load()
    }

    /** Runs one action on the server; [onDone] (closing its dialog) runs only when it succeeded. */
    protected fun act(onDone: () -> Unit = {}, block: suspend () -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, actionError = null) }
            try {
                block()
                _state.update { it.copy(submitting = false) }
                onDone()
                load()
            } catch (e: Exception) {
                _state.update { it.copy(submitting = false, actionError = e.toMochiError()) }
            }
        }
    }
}
