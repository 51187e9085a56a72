/*
 * Loads one forum's posts page by page with an optional tag filter, for the forum whose id arrives
 * in SavedStateHandle under "forumId". refresh, selectTag and clearTag restart at page 1 and
 * replace the list, while loadMore asks for the next page and appends. Every load and vote runs in
 * its own coroutine and writes back with update.
 */
package org.telvara.forums.ui.forum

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
import org.telvara.forums.api.ForumTagCount
import org.telvara.forums.model.Forum
import org.telvara.forums.model.Post
import org.telvara.forums.repository.ForumsRepository
import javax.inject.Inject

/**
 * page is the last page merged successfully, so a failed loadMore leaves it unchanged and the next
 * tap retries the same page.
 */
data class ForumUiState(
    val forum: Forum = Forum(),
    val tags: List<ForumTagCount> = emptyList(),
    val currentTag: String? = null,
    val isLoading: Boolean = false,
    val posts: List<Post> = emptyList(),
    val error: MochiError? = null,
    val hasMore: Boolean = false,
    val page: Int = 1,
)

@HiltViewModel
class ForumViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ForumsRepository,
) : ViewModel() {
    /**
     * A missing argument yields "", which is then sent to the repository as the forum id.
     */
    val forumId: String = savedStateHandle["forumId"] ?: ""

    private val _uiState = MutableStateFlow(ForumUiState())
    val uiState: StateFlow<ForumUiState> = _uiState.asStateFlow()

    fun refresh() = load(1)

    fun selectTag(label: String) {
        // The tag is written before load starts because load reads currentTag inside its
        // coroutine.
        _uiState.update { it.copy(currentTag = label) }
        load(1)
    }

    fun clearTag() {
        _uiState.update { it.copy(currentTag = null) }
        load(1)
    }

    fun loadMore() = load(_uiState.value.page + 1)

    private fun load(page: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            // Captured at launch: a response whose tag no longer matches currentTag is dropped
            // below, on success and on failure alike, so an old filter cannot overwrite a newer
            // one.
            val tag = _uiState.value.currentTag
            try {
                val r = repository.posts(forumId, tag, page)
                // Tags are fetched only for page 1; later pages get null and keep the existing
                // list through the elvis below.
                val tags = if (page == 1) repository.tags(forumId) else null
                _uiState.update {
                    if (it.currentTag != tag) return@update it
                    // hasMore is judged from a full page: 20 posts sets it and 19 clears it.
                    it.copy(
                        tags = tags ?: it.tags,
                        forum = r.forums.firstOrNull() ?: it.forum,
                        posts = if (page == 1) r.posts else it.posts + r.posts,
                        hasMore = r.posts.size >= PAGE_SIZE,
                        page = page,
                        isLoading = false,
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    if (it.currentTag != tag) it else it.copy(isLoading = false, error = e.toMochiError())
                }
            }
        }
    }

    /** Sends [direction] ("up", "down" or "" to clear) and reloads the post's counts. */
    fun votePost(postId: String, direction: String) {
        viewModelScope.launch {
            try {
                repository.votePost(forumId, postId, direction)
                // The post is re-read after the vote so its counts and userVote come from the
                // server; map swaps it in by id and changes nothing if it is no longer listed.
                val fresh = repository.post(forumId, postId).post
                _uiState.update { s -> s.copy(posts = s.posts.map { if (it.id == postId) fresh else it }) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    companion object {
        /**
         * Used only for the hasMore test; it is not passed to repository.posts.
         */
        const val PAGE_SIZE = 20
    }
}
