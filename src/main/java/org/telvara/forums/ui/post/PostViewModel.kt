/*
 * Loads one post with its comments and the viewer's permissions, using the forum and post ids from
 * the navigation arguments. It sends every post, comment, vote and tag action through
 * ForumsRepository. Most actions go through act, which reloads the whole post after a successful
 * request and records a MochiError otherwise. Deletion instead sets deleted, which PostScreen
 * turns into navigating back. A websocket subscription reloads the post when a comment event for
 * it arrives.
 */
package org.telvara.forums.ui.post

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
import org.telvara.android.websocket.MochiWebSocket
import org.telvara.forums.model.ForumComment
import org.telvara.forums.model.Post
import org.telvara.forums.repository.ForumsRepository
import javax.inject.Inject

data class PostUiState(
    val post: Post = Post(),
    val comments: List<ForumComment> = emptyList(),
    val canVote: Boolean = false,
    val canModerate: Boolean = false,
    val identity: String = "",
    val isLoading: Boolean = false,
    val deleted: Boolean = false,
    val error: MochiError? = null,
)

@HiltViewModel
class PostViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ForumsRepository,
    sessionManager: SessionManager,
    webSocket: MochiWebSocket,
) : ViewModel() {
    /**
     * Captured once when the view model is built, and empty if the session has no server URL.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()
    val forumId: String = savedStateHandle["forumId"] ?: ""
    val postId: String = savedStateHandle["postId"] ?: ""

    private val _uiState = MutableStateFlow(PostUiState())
    val uiState: StateFlow<PostUiState> = _uiState.asStateFlow()

    init {
        load()
        viewModelScope.launch {
            // Only "forums/comment" events whose data names this post trigger a reload. An event
            // without a post field yields null and is ignored. The collection lasts as long as
            // viewModelScope.
            webSocket.events.collect { if (it.type == "forums/comment" && it.data.get("post")?.asString == postId) load() }
        }
    }

    fun load() {
        viewModelScope.launch {
            // The previous error is cleared at the start. On failure, the last loaded post and
            // comments stay in place.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val r = repository.post(forumId, postId)
                _uiState.update {
                    it.copy(post = r.post, comments = r.comments, canVote = r.canVote, canModerate = r.canModerate, identity = r.identity, isLoading = false)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * load launches its own coroutine, so the refresh starts only after block succeeds and is not
     * awaited here. A failed block skips the refresh.
     */
    private fun act(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun votePost(direction: String) = act { repository.votePost(forumId, postId, direction) }

    fun pinPost() = act { repository.postAction(forumId, postId, "pin") }

    fun unpinPost() = act { repository.postAction(forumId, postId, "unpin") }

    fun lockPost() = act { repository.postAction(forumId, postId, "lock") }

    fun unlockPost() = act { repository.postAction(forumId, postId, "unlock") }

    fun approvePost() = act { repository.postAction(forumId, postId, "approve") }

    fun removePost() = act { repository.postAction(forumId, postId, "remove") }

    fun restorePost() = act { repository.postAction(forumId, postId, "restore") }

    /**
     * The defaults send reason "other" with empty details. PostScreen calls this with "spam".
     */
    fun reportPost(reason: String = "other", details: String = "") =
        act { repository.postAction(forumId, postId, "report", mapOf("reason" to reason, "details" to details)) }

    fun editPost(title: String, body: String) = act { repository.postAction(forumId, postId, "edit", mapOf("title" to title, "body" to body)) }

    /**
     * No reload follows a delete. Instead deleted is set, and the screen leaves.
     */
    fun deletePost() {
        viewModelScope.launch {
            try {
                repository.postAction(forumId, postId, "delete")
                _uiState.update { it.copy(deleted = true) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun addPostTag(label: String) = act { repository.postAction(forumId, postId, "tags/add", mapOf("label" to label)) }

    fun removePostTag(tagId: String) = act { repository.postAction(forumId, postId, "tags/remove", mapOf("tag" to tagId)) }

    /**
     * Interest is set per tag qid within the forum, not per post.
     */
    fun adjustTagInterest(qid: String, direction: String) = act { repository.tagInterest(forumId, qid, direction) }

    /**
     * An empty parent makes a top-level comment.
     */
    fun comment(body: String, parent: String = "") = act { repository.comment(forumId, postId, body, parent) }

    /**
     * The body is trimmed here before it is sent.
     */
    fun editComment(commentId: String, body: String) =
        act { repository.commentAction(forumId, postId, commentId, "edit", mapOf("body" to body.trim())) }

    fun deleteComment(commentId: String) = act { repository.commentAction(forumId, postId, commentId, "delete") }

    /**
     * The value goes unchanged into the request's "vote" field.
     */
    fun voteComment(commentId: String, value: String) = act { repository.commentAction(forumId, postId, commentId, "vote", mapOf("vote" to value)) }
}
