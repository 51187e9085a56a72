/*
 * Holds the screen state for the user's weighted interests and the server's summary of them, and
 * runs every server call in the view model's scope. Each list change (initial load, add, reweigh,
 * remove, regenerate) goes through change(), which swaps in the full list and summary the server
 * sends back. Search is separate: each query edit cancels the running search job and starts a new
 * one, which writes only the search fields. Failures of list changes land in error, and failures
 * of a search land in searchError.
 */
package org.telvara.settings.ui.interests

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.settings.api.Interest
import org.telvara.settings.api.InterestsApi
import org.telvara.settings.api.InterestsResponse
import javax.inject.Inject

data class InterestsUiState(
    val interests: List<Interest> = emptyList(),
    val summary: String = "",
    val isRegeneratingSummary: Boolean = false,
    val searchQuery: String = "",
    val searchResults: List<Interest> = emptyList(),
    val isSearching: Boolean = false,
    val searchError: MochiError? = null,
    val error: MochiError? = null,
)

/** The topics the user follows, each with a weight, and the summary the server writes of them. */
@HiltViewModel
class InterestsViewModel @Inject constructor(private val api: InterestsApi) : ViewModel() {
    private val _uiState = MutableStateFlow(InterestsUiState())
    val uiState: StateFlow<InterestsUiState> = _uiState.asStateFlow()
    /**
     * The running search, kept so the next query edit can cancel it; e.g. typing "ca" then "cat"
     * cancels the "ca" request.
     */
    private var search: Job? = null

    init {
        change { api.list() }
    }

    fun onSearchQueryChange(query: String) {
        _uiState.update { it.copy(searchQuery = query, searchError = null) }
        search?.cancel()
        // A blank query such as "  " clears the results without calling the server; other queries
        // are sent trimmed, while searchQuery keeps the raw text.
        if (query.isBlank()) return _uiState.update { it.copy(searchResults = emptyList(), isSearching = false) }
        search = viewModelScope.launch {
            _uiState.update { it.copy(isSearching = true) }
            try {
                val results = api.search(query.trim()).results
                _uiState.update { it.copy(searchResults = results, isSearching = false) }
            } catch (e: CancellationException) {
                // Rethrown so a search cancelled by a newer query ends quietly instead of setting
                // searchError.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isSearching = false, searchError = e.toMochiError()) }
            }
        }
    }

    fun add(result: Interest) {
        _uiState.update { it.copy(searchQuery = "", searchResults = emptyList()) }
        change { api.add(mapOf("qid" to result.qid, "label" to result.label)) }
    }

    fun setWeight(qid: String, weight: Int) = change { api.weight(qid, mapOf("weight" to weight)) }

    fun remove(qid: String) = change { api.remove(qid) }

    fun regenerateSummary() {
        _uiState.update { it.copy(isRegeneratingSummary = true) }
        change { api.summary() }
    }

    /**
     * isRegeneratingSummary goes back to false whether the block succeeds or throws an Exception;
     * success also clears error.
     */
    private fun change(block: suspend () -> InterestsResponse) {
        viewModelScope.launch {
            try {
                val r = block()
                _uiState.update { it.copy(interests = r.interests, summary = r.summary, isRegeneratingSummary = false, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isRegeneratingSummary = false, error = e.toMochiError()) }
            }
        }
    }
}
