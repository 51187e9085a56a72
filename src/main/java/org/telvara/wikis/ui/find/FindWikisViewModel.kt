/*
 * Keeps the find-wikis screen's state: the query, the directory results, the recommendations and
 * which subscription is running. It also sends one-shot subscribe outcomes. Recommendations load
 * once at creation. Each change to the query cancels the previous search job before starting a new
 * one, so only the latest query's results are stored. Only one subscription can run at a time. A
 * subscription that fails with a server error is tried once more before it is reported as failed.
 */
package org.telvara.wikis.ui.find

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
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
import org.telvara.wikis.model.DirectoryEntry
import org.telvara.wikis.model.Recommendation
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/**
 * pendingId is the id of the wiki being subscribed, or null when no subscription is running.
 */
data class FindWikisUiState(
    val query: String = "",
    val results: List<DirectoryEntry> = emptyList(),
    val recommendations: List<Recommendation> = emptyList(),
    val isSearching: Boolean = false,
    val pendingId: String? = null,
    val error: MochiError? = null,
)

sealed class FindEvent {
    data class SubscribeSuccess(val wikiId: String) : FindEvent()

    /** The wiki's server could not be reached at first; the subscription was tried once more. */
    data object SubscribeRetried : FindEvent()

    data class SubscribeFailed(val error: MochiError) : FindEvent()
}

@HiltViewModel
class FindWikisViewModel @Inject constructor(
    private val repository: WikisRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(FindWikisUiState())
    val uiState: StateFlow<FindWikisUiState> = _uiState.asStateFlow()
    private val _events = Channel<FindEvent>(Channel.BUFFERED)
    val events: Flow<FindEvent> = _events.receiveAsFlow()
    private var searchJob: Job? = null

    /**
     * A failure here sets error and leaves recommendations empty. It is not retried.
     */
    init {
        viewModelScope.launch {
            try {
                val recommendations = repository.recommendations()
                _uiState.update { it.copy(recommendations = recommendations) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun updateSearchQuery(query: String) {
        // The query is stored as typed so the field shows it unchanged; the search below uses it
        // trimmed.
        _uiState.update { it.copy(query = query, error = null) }
        // Cancelling first keeps a slower answer to an older query from overwriting the results of
        // this one.
        searchJob?.cancel()
        if (query.isBlank()) {
            _uiState.update { it.copy(results = emptyList(), isSearching = false) }
            return
        }
        searchJob = viewModelScope.launch {
            _uiState.update { it.copy(isSearching = true) }
            try {
                val results = repository.searchDirectory(query.trim())
                _uiState.update { it.copy(results = results, isSearching = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isSearching = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * The subscription targets the fingerprint when there is one and otherwise the id. pendingId
     * and the success event always use the id.
     */
    fun subscribeDirectoryEntry(entry: DirectoryEntry) = subscribe(entry.id, entry.fingerprint ?: entry.id)

    fun subscribeRecommendation(recommendation: Recommendation) = subscribe(recommendation.id, recommendation.id)

    private fun subscribe(id: String, target: String) {
        // While any subscription is running, further taps on any subscribe button are ignored.
        if (_uiState.value.pendingId != null) return
        _uiState.update { it.copy(pendingId = id) }
        viewModelScope.launch {
            try {
                // Only a ServerError is retried, and only once. A second failure, or any other
                // error, goes to the outer catch.
                try {
                    repository.subscribe(target)
                } catch (e: MochiError.ServerError) {
                    // A 502 while the wiki's own server is being reached: one more try.
                    _events.send(FindEvent.SubscribeRetried)
                    repository.subscribe(target)
                }
                _events.send(FindEvent.SubscribeSuccess(id))
            } catch (e: Exception) {
                _events.send(FindEvent.SubscribeFailed(e.toMochiError()))
            }
            // pendingId is cleared after either outcome, which enables the buttons again.
            _uiState.update { it.copy(pendingId = null) }
        }
    }
}
