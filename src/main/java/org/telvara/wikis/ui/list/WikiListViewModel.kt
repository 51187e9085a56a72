package org.telvara.wikis.ui.list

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
import org.telvara.android.auth.SessionManager
import org.telvara.wikis.model.DirectoryEntry
import org.telvara.wikis.model.Recommendation
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

data class WikiListUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val wikis: List<WikiInfo> = emptyList(),
    val error: MochiError? = null,
    val searchQuery: String = "",
    val searchResults: List<DirectoryEntry> = emptyList(),
    val searchError: MochiError? = null,
    val recommendations: List<Recommendation> = emptyList(),
    val subscribingId: String? = null,
    val unsubscribingId: String? = null,
    val pendingUnsubscribe: WikiInfo? = null,
    val unsubscribeError: MochiError? = null,
    val showCreateDialog: Boolean = false,
    val isCreating: Boolean = false,
    val createError: MochiError? = null,
    val created: WikiInfo? = null,
)

@HiltViewModel
class WikiListViewModel @Inject constructor(
    private val repo: WikisRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow(WikiListUiState())
    val uiState: StateFlow<WikiListUiState> = _uiState.asStateFlow()
    private var searchJob: Job? = null

    /** Loads the subscribed wikis; with none, the recommendations that the empty list offers. */
    fun loadInfo() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch { load() }
    }

    fun refresh() {
        _uiState.update { it.copy(isRefreshing = true) }
        viewModelScope.launch { load() }
    }

    private suspend fun load() {
        try {
            val wikis = repo.wikis()
            val recommendations = if (wikis.isEmpty()) runCatching { repo.recommendations() }.getOrDefault(emptyList()) else emptyList()
            _uiState.update { it.copy(wikis = wikis, recommendations = recommendations, error = null) }
        } catch (e: Exception) {
            _uiState.update { it.copy(error = e.toMochiError()) }
        }
        _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
    }

    fun subscribedWikiIds(): Set<String> = _uiState.value.wikis.flatMap { listOfNotNull(it.id, it.fingerprint) }.toSet()

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query, searchError = null) }
        searchJob?.cancel()
        if (query.isBlank()) {
            _uiState.update { it.copy(searchResults = emptyList()) }
            return
        }
        searchJob = viewModelScope.launch {
            try {
                val results = repo.searchDirectory(query.trim())
                _uiState.update { it.copy(searchResults = results) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(searchResults = emptyList(), searchError = e.toMochiError()) }
            }
        }
    }

    fun subscribeFromSearch(entry: DirectoryEntry) = subscribe(entry.fingerprint ?: entry.id, entry.id)

    fun subscribeFromRecommendation(recommendation: Recommendation) = subscribe(recommendation.id, recommendation.id)

    private fun subscribe(wiki: String, rowId: String) {
        _uiState.update { it.copy(subscribingId = rowId, searchError = null) }
        viewModelScope.launch {
            try {
                repo.subscribe(wiki)
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(searchError = e.toMochiError()) }
            }
            _uiState.update { it.copy(subscribingId = null) }
        }
    }

    fun openCreateDialog() = _uiState.update { it.copy(showCreateDialog = true, createError = null) }

    fun closeCreateDialog() = _uiState.update { it.copy(showCreateDialog = false) }

    fun createWiki(name: String, privacy: String) {
        _uiState.update { it.copy(isCreating = true, createError = null) }
        viewModelScope.launch {
            try {
                val wiki = repo.create(name.trim(), privacy)
                _uiState.update { it.copy(showCreateDialog = false, created = wiki) }
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(createError = e.toMochiError()) }
            }
            _uiState.update { it.copy(isCreating = false) }
        }
    }

    fun createdHandled() = _uiState.update { it.copy(created = null) }

    fun requestUnsubscribe(wiki: WikiInfo) = _uiState.update { it.copy(pendingUnsubscribe = wiki) }

    fun cancelUnsubscribe() = _uiState.update { it.copy(pendingUnsubscribe = null) }

    fun confirmUnsubscribe() {
        val wiki = _uiState.value.pendingUnsubscribe ?: return
        _uiState.update { it.copy(pendingUnsubscribe = null, unsubscribingId = wiki.id) }
        viewModelScope.launch {
            try {
                repo.unsubscribe(wiki.id)
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(unsubscribeError = e.toMochiError()) }
            }
            _uiState.update { it.copy(unsubscribingId = null) }
        }
    }

    fun unsubscribeErrorShown() = _uiState.update { it.copy(unsubscribeError = null) }

    /** An RSS address for all the user's wikis in [mode]; it carries a token, so the server makes it. */
    suspend fun makeRssUrl(mode: String): Result<String> = try {
        Result.success(repo.rssUrl(mode))
    } catch (e: Exception) {
        Result.failure(e.toMochiError())
    }
}
