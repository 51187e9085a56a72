/*
 * Loads the wiki's info and the page's comment threads into one CommentsUiState and carries out
 * every change to comments. Create, reply, edit and delete each go through act, which runs the
 * repository call and then reloads the comment list. Failures from act are sent as
 * CommentsEvent.Error on a buffered channel and leave the state's error field alone. The reply
 * form's state is kept here as well: requestStartReply opens it with an optional quoted draft,
 * updateReplyDraft stores its text, and submitReply posts the draft and closes the form only on
 * success.
 */
package org.telvara.wikis.ui.comments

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
import org.telvara.android.auth.SessionManager
import org.telvara.wikis.model.WikiComment
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPermissions
import org.telvara.wikis.repository.WikisRepository
import java.io.File
import javax.inject.Inject

/** [replyingTo]: the comment whose reply form is open, with [replyDraft] its text. */
data class CommentsUiState(
    val pageTitle: String = "",
    val isLoading: Boolean = true,
    val comments: List<WikiComment> = emptyList(),
    val wiki: WikiInfo? = null,
    val error: MochiError? = null,
    val permissions: WikiPermissions = WikiPermissions(),
    val currentUserId: String? = null,
    val replyingTo: String? = null,
    val replyDraft: String = "",
)

@HiltViewModel
class CommentsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    val slug: String = savedStateHandle["slug"] ?: ""
    /**
     * Read once, when the view model is built.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()
    private val _uiState = MutableStateFlow(CommentsUiState())
    val uiState: StateFlow<CommentsUiState> = _uiState.asStateFlow()
    /**
     * Because the channel is buffered, send does not suspend while no one is collecting.
     * receiveAsFlow delivers each event to one collector only.
     */
    private val _events = Channel<CommentsEvent>(Channel.BUFFERED)
    val events: Flow<CommentsEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        // The loading flag is raised and the old error cleared before the launch, so a retry shows
        // the spinner at once.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                // The two calls run one after the other. If either fails, none of their results
                // reach the state, and the catch only records the error.
                val info = repository.getInfo(wikiId)
                val answer = repository.comments(wikiId, slug)
                // The page title, comments, wiki and permissions are applied in one update. An
                // empty identity becomes a null currentUserId.
                _uiState.update {
                    it.copy(
                        pageTitle = answer.title,
                        isLoading = false,
                        comments = answer.comments,
                        wiki = info.wiki,
                        permissions = info.permissions,
                        currentUserId = answer.identity.ifEmpty { null },
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** Posts a comment, a reply when [parentId] is given. */
    fun createComment(body: String, parentId: String?, files: List<File>?) {
        // The Boolean from post is discarded. The outcome shows up only as refreshed comments or
        // an error event.
        viewModelScope.launch { post(body, parentId, files) }
    }

    /**
     * The body is trimmed here and null files become an empty list, so every post sends a trimmed
     * body.
     */
    private suspend fun post(body: String, parentId: String?, files: List<File>?): Boolean = act {
        repository.createComment(wikiId, slug, body.trim(), parentId, files.orEmpty())
    }

    /** Opens the reply form under [id], the text starting with [quote] as a Markdown quote when one was selected. */
    fun requestStartReply(id: String, quote: String?) {
        // A null or blank quote gives an empty draft. Otherwise the quote is trimmed and each line
        // is prefixed with "> ", followed by a blank line. For example, "a\nb" becomes "> a\n>
        // b\n\n".
        val draft = quote?.takeIf { it.isNotBlank() }?.trim()?.lines()?.joinToString("\n", postfix = "\n\n") { "> $it" }.orEmpty()
        // Opening a reply on another comment replaces replyingTo and discards the draft in
        // progress.
        _uiState.update { it.copy(replyingTo = id, replyDraft = draft) }
    }

    fun cancelReply() = _uiState.update { it.copy(replyingTo = null, replyDraft = "") }

    fun updateReplyDraft(text: String) = _uiState.update { it.copy(replyDraft = text) }

    fun submitReply(parentId: String, files: List<File>?) {
        // The draft is read when the call is made; it is trimmed later, in post.
        val body = _uiState.value.replyDraft
        // Nothing is posted when the draft is blank and no files are given. A quote-only draft is
        // not blank, so it does get posted.
        if (body.isBlank() && files.isNullOrEmpty()) return
        viewModelScope.launch {
            // The form closes only when post returns true. On failure the draft stays, so the user
            // can send it again.
            if (post(body, parentId, files)) cancelReply()
        }
    }

    fun editComment(id: String, body: String) {
        // Unlike createComment, the edited body is passed on untrimmed.
        viewModelScope.launch { act { repository.editComment(wikiId, id, body) } }
    }

    fun deleteComment(id: String) {
        viewModelScope.launch { act { repository.deleteComment(wikiId, id) } }
    }

    // Each change reloads the threads, since a change may move replies in the tree.
    private suspend fun act(block: suspend () -> Unit): Boolean = try {
        // If the block throws, there is no reload. If the block succeeds but the reload throws,
        // act still returns false and sends an error, even though the change was made.
        block()
        val answer = repository.comments(wikiId, slug)
        // Only the comment list is replaced; the title, wiki and permissions keep their loaded
        // values.
        _uiState.update { it.copy(comments = answer.comments) }
        true
    } catch (e: Exception) {
        // The send suspends only when the buffer is full.
        _events.send(CommentsEvent.Error(e.toMochiError()))
        false
    }
}
