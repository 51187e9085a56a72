/*
 * Keeps the notification list for the screen in one state flow and refreshes it whenever an action
 * finishes or the web socket reports a notifications event. Every public action goes through
 * perform(), which runs the server call in viewModelScope and replaces the whole state with the
 * returned list. It then asks the unread store to refresh, so a count shown elsewhere follows the
 * list. Actions that change notifications end by fetching the list again, so the screen shows the
 * server's result rather than a local edit.
 */
package org.telvara.settings.ui.notifications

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
import org.telvara.android.notifications.Notification
import org.telvara.android.notifications.NotificationsListResponse
import org.telvara.android.notifications.NotificationsRepository
import org.telvara.android.notifications.NotificationsUnreadStore
import org.telvara.android.websocket.MochiWebSocket
import javax.inject.Inject

/**
 * isLoading starts true, so the first frame shows loading until the first list call finishes or
 * fails.
 */
data class NotificationsUiState(
    val notifications: List<Notification> = emptyList(),
    val isLoading: Boolean = true,
    val error: MochiError? = null,
)

@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val repository: NotificationsRepository,
    private val unread: NotificationsUnreadStore,
    private val webSocket: MochiWebSocket,
    private val sessionManager: SessionManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow(NotificationsUiState())
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    init {
        load()
        viewModelScope.launch {
            // Only events whose type equals NotificationsUnreadStore.EVENT rerun load(); all other
            // event types are ignored here.
            webSocket.events.collect { if (it.type == NotificationsUnreadStore.EVENT) load() }
        }
        webSocket.connect()
    }

    fun load() = perform { repository.list() }

    fun read(id: String) = perform {
        repository.markRead(id)
        repository.list()
    }

    fun readAll() = perform {
        repository.markAllRead()
        repository.list()
    }

    fun clearAll() = perform {
        repository.clearAll()
        repository.list()
    }

    /**
     * Calls are neither cancelled nor queued, so when two overlap, the one that finishes last sets
     * the state. On success the new state has no error. On failure the last list stays, and only
     * isLoading and error change. A failing unread.refresh() also lands in the catch, which shows
     * an error beside a fresh list.
     */
    private fun perform(call: suspend () -> NotificationsListResponse) {
        viewModelScope.launch {
            try {
                val list = call()
                _uiState.value = NotificationsUiState(notifications = list.data, isLoading = false)
                unread.refresh()
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}
