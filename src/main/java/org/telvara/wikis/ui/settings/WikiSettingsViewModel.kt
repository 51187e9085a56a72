/*
 * Holds the wiki settings screen's state: the wiki read from the repository, a loading flag, the
 * last error and the wiki's redirects, all in one StateFlow that each operation changes with copy.
 * The wiki id comes from the saved navigation arguments and names the wiki in every repository
 * call. One-off messages go through a buffered channel read as a flow, so each event reaches a
 * single collector once. The wiki loads on construction, but redirects load only when
 * loadRedirects is called. Adding or deleting a redirect reloads the list after the repository
 * call succeeds.
 */
package org.telvara.wikis.ui.settings

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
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
import org.telvara.wikis.R
import org.telvara.wikis.model.Redirect
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/** The settings screen's tabs; [routeKey] is the route's `tab` argument. */
enum class SettingsTabKey(val routeKey: String, @StringRes private val labelRes: Int) {
    Settings("settings", R.string.wikis_settings_tab_settings),
    Redirects("redirects", R.string.wikis_settings_tab_redirects),
    Access("access", R.string.wikis_settings_tab_access),
    Replicas("replicas", R.string.wikis_settings_tab_replicas),
    ;

    /**
     * Resolved during composition with stringResource, so it can only be read from a composable
     * and follows the current locale.
     */
    val label: String
        @Composable get() = stringResource(labelRes)
}

/** Something removed, as the snackbar names it. */
data class TombstoneEntry(val title: String?, val summary: String?)

/**
 * One-off messages for the screen; the view model only queues them, and how each kind appears is
 * up to whoever collects the flow.
 */
sealed class WikiSettingsSnackbar {
    data class Snackbar(val message: String) : WikiSettingsSnackbar()
    data class ShowTombstoneSnackbar(val entry: TombstoneEntry) : WikiSettingsSnackbar()
    data class ShowToast(val message: String) : WikiSettingsSnackbar()
}

/**
 * wiki and error change independently, so a failed redirects load sets error while an already
 * loaded wiki stays in place.
 */
data class WikiSettingsUiState(
    val wiki: WikiInfo? = null,
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val redirects: List<Redirect> = emptyList(),
)

/** The settings hub: the wiki its tabs work on, its redirects, and the messages the tabs show. */
@HiltViewModel
class WikiSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    /**
     * A missing wikiId argument becomes an empty string, which is passed to the repository
     * unchanged.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    /**
     * Null when the route carries no tab argument.
     */
    val initialTab: String? = savedStateHandle["tab"]

    private val _uiState = MutableStateFlow(WikiSettingsUiState())
    val uiState: StateFlow<WikiSettingsUiState> = _uiState.asStateFlow()

    /**
     * With a buffered channel, trySend in show succeeds without suspending while no collector is
     * attached, until the buffer is full; after that trySend fails and the event is not queued.
     */
    private val _snackbar = Channel<WikiSettingsSnackbar>(Channel.BUFFERED)
    val snackbar: Flow<WikiSettingsSnackbar> = _snackbar.receiveAsFlow()

    init {
        load()
    }

    /**
     * The error is cleared and the loading flag set before launching, so the UI shows loading at
     * once. On failure the previous wiki is kept (null on the first load) alongside the new error.
     */
    fun load() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val wiki = repository.getInfo(wikiId).wiki
                _uiState.update { it.copy(isLoading = false, wiki = wiki) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun show(event: WikiSettingsSnackbar) {
        _snackbar.trySend(event)
    }

    /**
     * Leaves isLoading alone. Success replaces the list but keeps any earlier error, and failure
     * writes to the same error field the wiki load uses.
     */
    fun loadRedirects() {
        viewModelScope.launch {
            try {
                _uiState.update { it.copy(redirects = repository.redirects(wikiId)) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /** Adds a redirect; [onResult] gets null on success, else the error. */
    fun addRedirect(source: String, target: String, onResult: (MochiError?) -> Unit) {
        viewModelScope.launch {
            try {
                // Whitespace is trimmed first, then every leading and trailing slash, so " /docs/
                // " is sent as "docs".
                repository.addRedirect(wikiId, source.trim().trim('/'), target.trim().trim('/'))
                // onResult runs before the reload is launched, so the caller hears of success
                // before the list refreshes; loadRedirects starts its own coroutine and is not
                // awaited.
                onResult(null)
                loadRedirects()
            } catch (e: Exception) {
                onResult(e.toMochiError())
            }
        }
    }

    /** Deletes a redirect; once gone, the snackbar names it. */
    fun deleteRedirect(redirect: Redirect, onError: (MochiError) -> Unit) {
        viewModelScope.launch {
            try {
                // The redirect is named to the repository by its source alone.
                repository.deleteRedirect(wikiId, redirect.source)
                // The message is sent only after the delete succeeded, with the source as title
                // and the target as summary. A failure goes to onError and never touches uiState.
                show(WikiSettingsSnackbar.ShowTombstoneSnackbar(TombstoneEntry(redirect.source, redirect.target)))
                loadRedirects()
            } catch (e: Exception) {
                onError(e.toMochiError())
            }
        }
    }
}
