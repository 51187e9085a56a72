/*
 * Loads one post with the viewer's permissions and keeps it current. load runs at creation, again
 * whenever the websocket reports a comment on this post, and again after the user's own comment is
 * sent. Each load replaces the post and permissions in the state flow. Commenting, deleting and
 * member search call the repository with the feedId and postId read once from the navigation
 * arguments.
 */
package org.telvara.feeds.ui.post

import android.app.Application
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
import org.telvara.android.ui.components.MentionSuggestion
import org.telvara.android.websocket.MochiWebSocket
import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post
import org.telvara.feeds.repository.FeedsRepository
import javax.inject.Inject

data class PostDetailUiState(
    val post: Post? = null,
    val permissions: Permissions = Permissions(),
    val isLoading: Boolean = false,
    val error: MochiError? = null,
)

@HiltViewModel
class PostDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: FeedsRepository,
    webSocket: MochiWebSocket,
    sessionManager: SessionManager,
    app: Application,
) : ViewModel() {
    val feedId: String = savedStateHandle["feedId"] ?: ""
    val postId: String = savedStateHandle["postId"] ?: ""
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(PostDetailUiState())
    val uiState: StateFlow<PostDetailUiState> = _uiState.asStateFlow()

    init {
        load()
        viewModelScope.launch {
            // Events for other posts are ignored; a comment event whose post field equals postId
            // triggers a full reload rather than a partial update.
            webSocket.events.collect { if (it.type == "feeds/comment" && it.data.get("post")?.asString == postId) load() }
        }
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val r = repository.post(feedId, postId)
                // An empty result sets post to null, which the screen shows as not found;
                // overlapping loads each write their result, so the last to finish wins.
                _uiState.update { it.copy(post = r.posts.firstOrNull(), permissions = r.permissions, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun addComment(body: String, onSent: () -> Unit) {
        if (body.isBlank()) return
        viewModelScope.launch {
            try {
                repository.comment(feedId, postId, body.trim())
                // onSent runs only after the repository call returns, so a failed send keeps the
                // user's draft and shows the error instead.
                onSent()
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun deletePost(onDeleted: () -> Unit) {
        viewModelScope.launch {
            try {
                repository.postAction(feedId, postId, "delete")
                // The callback is skipped on failure, so the screen stays open showing the error.
                onDeleted()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /** The feed's members whose name holds [query], for @mentions; none when the search fails. */
    suspend fun searchMembers(query: String): List<MentionSuggestion> = try {
        repository.members(feedId, query).map { MentionSuggestion(it.name) }
    } catch (_: Exception) {
        emptyList()
    }
}
