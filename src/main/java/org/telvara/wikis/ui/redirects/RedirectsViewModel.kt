/*
 * Keeps one wiki's redirect list for the redirects screen and edits it locally after each
 * successful change, so only load() fetches the whole list. Load failures stay in the state for
 * the screen's error body. add and delete report success or failure as one-off RedirectsSnackbar
 * messages through a buffered channel. add also checks its input before any request and calls back
 * so the screen can close its dialog.
 */
package org.telvara.wikis.ui.redirects

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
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
import org.telvara.android.api.userMessage
import org.telvara.wikis.R
import org.telvara.wikis.model.Redirect
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

data class RedirectsUiState(
    val redirects: List<Redirect> = emptyList(),
    val isLoading: Boolean = true,
    val error: MochiError? = null,
)

/** A wiki's redirects: old slugs that lead to a page. */
@HiltViewModel
class RedirectsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    private val _uiState = MutableStateFlow(RedirectsUiState())
    val uiState: StateFlow<RedirectsUiState> = _uiState.asStateFlow()
    /**
     * BUFFERED lets trySend in add queue a message without suspending, from outside any coroutine.
     */
    private val _snackbar = Channel<RedirectsSnackbar>(Channel.BUFFERED)
    val snackbar: Flow<RedirectsSnackbar> = _snackbar.receiveAsFlow()

    init {
        // Loading starts at construction, matching the isLoading default of true.
        load()
    }

    fun load() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val redirects = repository.redirects(wikiId)
                _uiState.update { it.copy(redirects = redirects, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** Adds a redirect from [source] to [target], then [onAdded]; both are needed, so a blank one is refused here. */
    fun add(source: String, target: String, onAdded: () -> Unit) {
        // Whitespace is trimmed first, then slashes: " /Old/Page/ " becomes Old/Page.
        val from = source.trim().trim('/')
        val to = target.trim().trim('/')
        if (from.isEmpty() || to.isEmpty()) {
            _snackbar.trySend(RedirectsSnackbar(R.string.wikis_redirect_required_fields))
            return
        }
        viewModelScope.launch {
            try {
                val redirect = repository.addRedirect(wikiId, from, to)
                // Any entry with the same source is replaced and the list is re-sorted by source.
                // Holding a and c, adding b gives a, b, c, and adding a again keeps a single a.
                _uiState.update { s -> s.copy(redirects = (s.redirects.filter { it.source != redirect.source } + redirect).sortedBy { it.source }) }
                // Runs only after a successful request, so on failure the caller's dialog stays
                // open.
                onAdded()
                _snackbar.send(RedirectsSnackbar(R.string.wikis_redirect_created_success))
            } catch (e: Exception) {
                // The failure's user message travels with the resource id in the
                // RedirectsSnackbar.
                _snackbar.send(RedirectsSnackbar(R.string.wikis_redirect_create_failed, listOf(e.toMochiError().userMessage())))
            }
        }
    }

    fun delete(redirect: Redirect) {
        viewModelScope.launch {
            try {
                repository.deleteRedirect(wikiId, redirect.source)
                // Removes by source, matching how add replaces entries.
                _uiState.update { s -> s.copy(redirects = s.redirects.filter { it.source != redirect.source }) }
                _snackbar.send(RedirectsSnackbar(R.string.wikis_redirect_deleted_success))
            } catch (e: Exception) {
                _snackbar.send(RedirectsSnackbar(R.string.wikis_redirect_delete_failed, listOf(e.toMochiError().userMessage())))
            }
        }
    }
}
