/*
 * Keeps the feed list screen's state in one MutableStateFlow of FeedListUiState and exposes it
 * read-only. Loads run in viewModelScope through FeedsRepository. A visible load sets isLoading
 * and clears the error, while a silent load, used by refresh and by "feeds/post" WebSocket events,
 * leaves the spinner flags alone. Success or failure clears both isLoading and isRefreshing.
 * createFeed adds the new feed to the list and calls back with its id. loadRssUrl builds the
 * global RSS URL from the server URL read at construction and a token.
 */
package org.telvara.feeds.ui.feedlist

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
import org.telvara.android.websocket.MochiWebSocket
import org.telvara.feeds.model.Feed
import org.telvara.feeds.repository.FeedsRepository
import javax.inject.Inject

data class FeedListUiState(
    val feeds: List<Feed> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: MochiError? = null,
    val showCreateDialog: Boolean = false,
    val isCreating: Boolean = false,
    val createError: MochiError? = null,
    val rssUrl: String = "",
)

@HiltViewModel
class FeedListViewModel @Inject constructor(
    private val repository: FeedsRepository,
    webSocket: MochiWebSocket,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Read once when the view model is created; without a session it becomes "", so built URLs
     * start with "/feeds".
     */
    private val serverUrl = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(FeedListUiState())
    val uiState: StateFlow<FeedListUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // The collector runs for the view model's whole life and reloads the list silently on
            // each "feeds/post" event.
            webSocket.events.collect { if (it.type == "feeds/post") load(silently = true) }
        }
    }

    fun loadFeeds() = load(silently = false)

    /**
     * isRefreshing is set before the silent load, so only the pull indicator shows, and the load
     * clears it on success or failure.
     */
    fun refresh() {
        _uiState.update { it.copy(isRefreshing = true) }
        load(silently = true)
    }

    private fun load(silently: Boolean) {
        viewModelScope.launch {
            // A silent load keeps the current error visible until the result replaces it.
            if (!silently) _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val feeds = repository.feeds()
                _uiState.update { it.copy(feeds = feeds, isLoading = false, isRefreshing = false, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = e.toMochiError()) }
            }
        }
    }

    fun showCreateDialog() = _uiState.update { it.copy(showCreateDialog = true, createError = null) }

    fun hideCreateDialog() = _uiState.update { it.copy(showCreateDialog = false) }

    /** A blank name is refused here, before any request. */
    fun createFeed(name: String, onCreated: (String) -> Unit) {
        if (name.isBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true, createError = null) }
            try {
                val feed = repository.create(name.trim())
                // The new feed is appended to the list in memory, without reloading, and the
                // dialog is closed in the same update.
                _uiState.update { it.copy(isCreating = false, showCreateDialog = false, feeds = it.feeds + feed) }
                // Called only after the state update, so the callback sees the dialog already
                // closed.
                onCreated(feed.id)
            } catch (e: Exception) {
                _uiState.update { it.copy(isCreating = false, createError = e.toMochiError()) }
            }
        }
    }

    fun loadRssUrl() {
        viewModelScope.launch {
            try {
                val token = repository.globalRss()
                // A token t1 gives "<serverUrl>/feeds/rss?token=t1". A failure goes to the list's
                // error field, not createError, and leaves rssUrl unchanged.
                _uiState.update { it.copy(rssUrl = "$serverUrl/feeds/rss?token=$token") }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
