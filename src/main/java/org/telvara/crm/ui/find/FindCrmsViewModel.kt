/*
 * Holds the state for finding CRMs: recommendations fetched once at creation, live results for the
 * typed query, and which CRM is being subscribed to. Only the newest search can write results,
 * since each query change cancels the search job before it.
 */
package org.telvara.crm.ui.find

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
import org.telvara.crm.model.Crm
import org.telvara.crm.repository.CrmsRepository
import javax.inject.Inject

/** [results] answer the search query; [recommended] show while the query is blank. */
data class FindCrmsUiState(
    val searchQuery: String = "",
    val results: List<Crm> = emptyList(),
    val recommended: List<Crm> = emptyList(),
    val subscribingId: String? = null,
    val error: MochiError? = null,
)

@HiltViewModel
class FindCrmsViewModel @Inject constructor(
    private val repository: CrmsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(FindCrmsUiState())
    val uiState: StateFlow<FindCrmsUiState> = _uiState.asStateFlow()
    private var searchJob: Job? = null

    init {
        // Runs once per view model; a failure leaves recommended empty and sets error, with no
        // retry here.
        viewModelScope.launch {
            try {
                val crms = repository.recommended()
                _uiState.update { it.copy(recommended = crms) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun updateSearchQuery(query: String) {
        // Stored first so the text field shows what was typed even when no search starts.
        _uiState.update { it.copy(searchQuery = query) }
        // Cancelling stops an older, slower search from writing results for a query that has since
        // changed.
        searchJob?.cancel()
        if (query.isBlank()) {
            _uiState.update { it.copy(results = emptyList()) }
            return
        }
        searchJob = viewModelScope.launch {
            try {
                val crms = repository.search(query.trim())
                _uiState.update { it.copy(results = crms, error = null) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /** The spinner shows on the CRM's card, named by fingerprint or else id, until the server answers. */
    fun subscribe(crm: Crm, onSubscribed: () -> Unit) {
        val key = crm.fingerprint.ifEmpty { crm.id }
        viewModelScope.launch {
            // subscribingId holds one value, so a second subscribe started meanwhile moves the
            // spinner to the newer card.
            _uiState.update { it.copy(subscribingId = key) }
            try {
                repository.subscribe(key)
                _uiState.update { it.copy(subscribingId = null) }
                // Called only after the server accepted, and after the spinner is cleared.
                onSubscribed()
            } catch (e: Exception) {
                _uiState.update { it.copy(subscribingId = null, error = e.toMochiError()) }
            }
        }
    }
}
