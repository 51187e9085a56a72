/*
 * Loads recommended forums once when the view model is created, then serves directory searches,
 * single-forum URL probes and subscriptions, publishing every outcome through one
 * FindForumsUiState flow. Each call launches its own coroutine in viewModelScope and merges its
 * result with update, so overlapping calls may finish in any order and the last write wins.
 * Failures are mapped with toMochiError into error, and only a successful search clears it.
 */
package org.telvara.forums.ui.find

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
import org.telvara.forums.model.DirectoryEntry
import org.telvara.forums.model.RecommendedForum
import org.telvara.forums.repository.ForumsRepository
import javax.inject.Inject

/**
 * subscribed starts empty and grows only through successful subscribe calls made on this view
 * model.
 */
data class FindForumsUiState(
    val results: List<DirectoryEntry> = emptyList(),
    val recommended: List<RecommendedForum> = emptyList(),
    val subscribed: Set<String> = emptySet(),
    val error: MochiError? = null,
)

@HiltViewModel
class FindForumsViewModel @Inject constructor(
    private val repository: ForumsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(FindForumsUiState())
    val uiState: StateFlow<FindForumsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            try {
                val recommended = repository.recommendations()
                _uiState.update { it.copy(recommended = recommended) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /** A URL is probed for the one forum it names; other text searches the directory. */
    fun search(query: String) {
        viewModelScope.launch {
            try {
                val results = if (query.startsWith("http")) {
                    // A probe names one forum, so its result is wrapped as a single DirectoryEntry
                    // and the UI gets the same list type either way.
                    repository.probe(query).let { listOf(DirectoryEntry(it.id, it.name, it.fingerprint)) }
                } else {
                    repository.search(query)
                }
                // Results replace the previous list rather than being appended.
                _uiState.update { it.copy(results = results, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun subscribe(forumId: String) {
        viewModelScope.launch {
            try {
                repository.subscribe(forumId)
                // Adding to a set means a repeated subscribe for the same id leaves it unchanged.
                _uiState.update { it.copy(subscribed = it.subscribed + forumId) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
