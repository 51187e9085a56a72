/*
 * Holds the draft of a post being written or edited and turns it into a save request. A non-empty
 * postId argument means edit, and init then loads that post's body and attachments. Otherwise init
 * loads the feeds the user can post to and picks the first when no feedId was given. Each setter
 * replaces one field of the immutable state through update. save snapshots that state, builds
 * multipart file parts off the main thread and hands everything to the repository.
 */
package org.telvara.feeds.ui.post

import android.app.Application
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.model.Attachment
import org.telvara.feeds.model.Feed
import org.telvara.feeds.repository.FeedsRepository
import javax.inject.Inject

data class CreatePostUiState(
    val feeds: List<Feed> = emptyList(),
    val feedId: String = "",
    val body: String = "",
    val existingAttachments: List<Attachment> = emptyList(),
    val removedExistingIds: Set<String> = emptySet(),
    val attachments: List<Uri> = emptyList(),
    val isSaving: Boolean = false,
    val error: MochiError? = null,
)

/** A new post in a feed (or one picked from those the user may post to), or an edit of one. */
@HiltViewModel
class CreatePostViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: FeedsRepository,
    private val app: Application,
) : ViewModel() {
    /**
     * The optional route argument defaults to an empty string, so empty is mapped to null here to
     * mean a new post.
     */
    private val postId: String? = savedStateHandle.get<String>("postId")?.ifEmpty { null }
    val isEdit = postId != null

    private val _uiState = MutableStateFlow(CreatePostUiState(feedId = savedStateHandle.get<String>("feedId").orEmpty()))
    val uiState: StateFlow<CreatePostUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            try {
                if (postId != null) {
                    // An edit relies on the feedId argument; if the response holds no post, body
                    // and attachments fall back to empty.
                    val post = repository.post(_uiState.value.feedId, postId).posts.firstOrNull()
                    _uiState.update { it.copy(body = post?.body.orEmpty(), existingAttachments = post?.attachments.orEmpty()) }
                } else {
                    val feeds = repository.postableFeeds()
                    // An explicit feedId from navigation wins; only an empty one is replaced by
                    // the first postable feed, and it stays empty when there are none.
                    _uiState.update { s -> s.copy(feeds = feeds, feedId = s.feedId.ifEmpty { feeds.firstOrNull()?.id.orEmpty() }) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun setBody(body: String) = _uiState.update { it.copy(body = body) }

    fun selectFeed(id: String) = _uiState.update { it.copy(feedId = id) }

    fun addAttachments(uris: List<Uri>) = _uiState.update { it.copy(attachments = (it.attachments + uris).distinct()) }

    fun removeAttachment(uri: Uri) = _uiState.update { it.copy(attachments = it.attachments - uri) }

    fun moveAttachment(uri: Uri, delta: Int) = _uiState.update { it.copy(attachments = it.attachments.moved(uri, delta)) }

    /**
     * The id must name one of the existing attachments, since first throws NoSuchElementException
     * otherwise.
     */
    fun moveExistingAttachment(id: String, delta: Int) = _uiState.update { s ->
        s.copy(existingAttachments = s.existingAttachments.moved(s.existingAttachments.first { it.id == id }, delta))
    }

    /** A removed attachment stays listed until saving, so a second tap restores it. */
    fun toggleRemoveExistingAttachment(id: String) = _uiState.update {
        it.copy(removedExistingIds = if (id in it.removedExistingIds) it.removedExistingIds - id else it.removedExistingIds + id)
    }

    fun save(onSaved: (String) -> Unit) {
        val s = _uiState.value
        // Nothing happens when there is no feed, or when the post would be empty: a blank body, no
        // new files and every existing attachment marked removed.
        if (s.body.isBlank() && s.attachments.isEmpty() && s.existingAttachments.all { it.id in s.removedExistingIds } || s.feedId.isEmpty()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, error = null) }
            try {
                // Reading file bytes through the content resolver blocks, so the parts are built
                // on the IO dispatcher; one unreadable URI fails the whole save and lands in
                // error.
                val files = withContext(Dispatchers.IO) { s.attachments.map { part(it) } }
                // keep is null for a new post; for an edit it lists the surviving existing ids in
                // their current order, e.g. [a, b, c] with b removed gives [a, c].
                val keep = if (isEdit) s.existingAttachments.map { it.id }.filter { it !in s.removedExistingIds } else null
                repository.savePost(s.feedId, s.body, postId, keep, files)
                _uiState.update { it.copy(isSaving = false) }
                onSaved(s.feedId)
            } catch (e: Exception) {
                _uiState.update { it.copy(isSaving = false, error = e.toMochiError()) }
            }
        }
    }

    private fun part(uri: Uri): MultipartBody.Part {
        val resolver = app.contentResolver
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: throw MochiError.Unexpected()
        return MultipartBody.Part.createFormData("files", fileNameLabel(uri, "file"), bytes.toRequestBody(resolver.getType(uri)?.toMediaTypeOrNull()))
    }
}

/**
 * Moves item by delta places, clamped to the list ends: in [a, b, c], moving a by +5 gives to = 2
 * and [b, c, a]; an absent item or a move that lands in place returns the same list.
 */
private fun <T> List<T>.moved(item: T, delta: Int): List<T> {
    val from = indexOf(item)
    val to = (from + delta).coerceIn(0, lastIndex)
    if (from < 0 || from == to) return this
    return toMutableList().apply { add(to, removeAt(from)) }
}

fun attachmentLabel(attachment: Attachment): String = attachment.name ?: attachment.id

fun fileNameLabel(uri: Uri, fallback: String): String = uri.lastPathSegment?.substringAfterLast('/')?.ifEmpty { null } ?: fallback
