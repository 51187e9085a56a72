/*
 * Loads a wiki page's revision history into a state flow, 20 revisions at a time. load fetches the
 * first page and replaces the list. loadMore appends the next page, using the count already shown
 * as the offset.
 */
package org.telvara.wikis.ui.history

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
import org.telvara.android.auth.SessionManager
import org.telvara.wikis.model.Revision
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/**
 * isLoading starts true, so the first state already reads as loading.
 */
data class PageHistoryUiState(
    val revisions: List<Revision> = emptyList(),
    val currentVersion: Int = 0,
    val hasMore: Boolean = false,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val error: MochiError? = null,
)

@HiltViewModel
class PageHistoryViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Both keys fall back to an empty string when the saved state has none.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    val slug: String = savedStateHandle["slug"] ?: ""
    private val _uiState = MutableStateFlow(PageHistoryUiState())
    val uiState: StateFlow<PageHistoryUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Clears any earlier error before the fetch, which replaces the list rather than extending
        // it.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val page = repository.history(wikiId, slug, 0, PAGE_SIZE)
                _uiState.update {
                    it.copy(revisions = page.revisions, currentVersion = page.version, hasMore = page.hasMore, isLoading = false)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** The next older revisions after those shown. */
    fun loadMore() {
        val state = _uiState.value
        // Skips while a page is loading, or when the last response said there is no more.
        if (state.isLoadingMore || !state.hasMore) return
        _uiState.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            try {
                // The offset is the count already shown: with 40 revisions, the next 20 start at
                // 40.
                val page = repository.history(wikiId, slug, state.revisions.size, PAGE_SIZE)
                _uiState.update { it.copy(revisions = it.revisions + page.revisions, hasMore = page.hasMore, isLoadingMore = false) }
            } catch (e: Exception) {
                // A failure keeps the revisions already shown and sets error.
                _uiState.update { it.copy(isLoadingMore = false, error = e.toMochiError()) }
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
