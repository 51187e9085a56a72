/*
 * Holds the state of a wiki's attachments screen and carries out its actions through the wikis
 * repository. The state lives in one MutableStateFlow of AttachmentsUiState that the screen
 * collects, and one-off messages go out through a buffered channel that the screen collects with
 * its snackbar host. The list is loaded once at creation. Upload, rename and delete each make one
 * repository call and then patch the list in place instead of loading it again. A failed upload
 * keeps its files in the state for a retry.
 */
package org.telvara.wikis.ui.attachments

import android.content.Context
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
import org.telvara.wikis.R
import org.telvara.wikis.model.Attachment
import org.telvara.wikis.repository.WikisRepository
import java.io.File
import javax.inject.Inject

/**
 * Documents means every attachment that is not an image, whatever its type.
 */
enum class AttachmentsFilter { All, Images, Documents }

enum class AttachmentsSort { Name, Size, Date }

enum class AttachmentsViewMode { Grid, List }

sealed interface AttachmentsEvent {
    /**
     * Toast carries text already resolved from resources; Error carries the error itself.
     */
    data class Toast(val message: String) : AttachmentsEvent
    data class Error(val error: MochiError) : AttachmentsEvent
}

/** An upload under way, or [failed] and waiting to be retried or dismissed. */
data class AttachmentTransfer(val files: List<File>, val failed: Boolean = false)

/**
 * isLoading starts true, so the first frame shows the spinner before the load started in init
 * finishes. Filter, sort, view mode and query live only in this state and reset when the view
 * model is recreated.
 */
data class AttachmentsUiState(
    val attachments: List<Attachment> = emptyList(),
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val filter: AttachmentsFilter = AttachmentsFilter.All,
    val sort: AttachmentsSort = AttachmentsSort.Date,
    val viewMode: AttachmentsViewMode = AttachmentsViewMode.Grid,
    val searchQuery: String = "",
    val pendingDelete: Attachment? = null,
    val deletingId: String? = null,
    val selectedId: String? = null,
    val transfer: AttachmentTransfer? = null,
) {
    /** The attachments the filter and search let through, in the chosen order (size and date largest first). */
    val visible: List<Attachment>
        get() = attachments
            .filter {
                when (filter) {
                    AttachmentsFilter.All -> true
                    AttachmentsFilter.Images -> isImage(it.type)
                    AttachmentsFilter.Documents -> !isImage(it.type)
                }
            }
            .filter { it.name.contains(searchQuery.trim(), ignoreCase = true) }
            .let { list ->
                when (sort) {
                    // Names are lowercased for a case-insensitive order; these sorts are stable,
                    // so equal keys keep the server's order.
                    AttachmentsSort.Name -> list.sortedBy { it.name.lowercase() }
                    AttachmentsSort.Size -> list.sortedByDescending { it.size }
                    AttachmentsSort.Date -> list.sortedByDescending { it.created }
                }
            }

    /**
     * Looks the selection up by id in the current list, so it yields the renamed copy after a
     * rename and null after a delete.
     */
    val selected: Attachment? get() = attachments.firstOrNull { it.id == selectedId }
}

@HiltViewModel
class AttachmentsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Navigation puts the route's wikiId argument into the saved state; a missing one becomes an
     * empty id.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    private val _uiState = MutableStateFlow(AttachmentsUiState())
    val uiState: StateFlow<AttachmentsUiState> = _uiState.asStateFlow()
    /**
     * On a buffered channel, send suspends only when the buffer is full, and trySend fails rather
     * than waiting.
     */
    private val _events = Channel<AttachmentsEvent>(Channel.BUFFERED)
    val events: Flow<AttachmentsEvent> = _events.receiveAsFlow()

    /** The wikis app's token, which a download sends as the app's requests do. */
    val token: String get() = sessionManager.tokenNow("wikis").orEmpty()

    init {
        loadAttachments()
    }

    /**
     * Shows the spinner and clears any error before fetching, whereas refresh alone leaves the
     * current list on screen during the fetch.
     */
    fun loadAttachments() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        refresh()
    }

    /**
     * Each call starts its own fetch; when two overlap, the one that finishes last decides the
     * list.
     */
    fun refresh() {
        viewModelScope.launch {
            try {
                val attachments = repository.attachments(wikiId)
                _uiState.update { it.copy(attachments = attachments, isLoading = false, error = null) }
            } catch (e: Exception) {
                // The attachments already held are kept, but the error makes the screen show its
                // error view instead of them.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun setFilter(filter: AttachmentsFilter) = _uiState.update { it.copy(filter = filter) }

    fun setSort(sort: AttachmentsSort) = _uiState.update { it.copy(sort = sort) }

    fun setViewMode(viewMode: AttachmentsViewMode) = _uiState.update { it.copy(viewMode = viewMode) }

    fun setSearchQuery(query: String) = _uiState.update { it.copy(searchQuery = query) }

    fun clearSearch() = setSearchQuery("")

    /** Asks before deleting [attachment]; null takes the question back. */
    fun requestDelete(attachment: Attachment?) = _uiState.update { it.copy(pendingDelete = attachment) }

    fun selectFile(id: String) = _uiState.update { it.copy(selectedId = id) }

    fun closePreview() = _uiState.update { it.copy(selectedId = null) }

    fun uploadFile(files: List<File>) {
        // An empty list, such as one from a cancelled picker, starts no transfer.
        if (files.isEmpty()) return
        // The transfer is set before the request starts, so the banner's spinner shows at once; it
        // replaces any earlier failed transfer.
        _uiState.update { it.copy(transfer = AttachmentTransfer(files)) }
        viewModelScope.launch {
            try {
                val added = repository.uploadAttachments(wikiId, files)
                // Uploaded attachments are added to the end of the list, and visible then places
                // them by the current sort.
                _uiState.update { s -> s.copy(attachments = s.attachments + added, transfer = null) }
            } catch (e: Exception) {
                // The files stay in the failed transfer so that retryTransfer can send the same
                // files again.
                _uiState.update { it.copy(transfer = AttachmentTransfer(files, failed = true)) }
                _events.send(AttachmentsEvent.Error(e.toMochiError()))
            }
        }
    }

    fun retryTransfer() {
        // uploadFile sets a fresh transfer that is not marked failed, so the banner returns to its
        // spinner.
        _uiState.value.transfer?.let { uploadFile(it.files) }
    }

    fun dismissTransfer() = _uiState.update { it.copy(transfer = null) }

    fun renameFile(attachment: Attachment, name: String) {
        if (name.isBlank() || name == attachment.name) return
        viewModelScope.launch {
            try {
                val renamed = repository.renameAttachment(wikiId, attachment.id, name.trim())
                // The server's copy replaces the entry with the same id and keeps its place in the
                // list.
                _uiState.update { s -> s.copy(attachments = s.attachments.map { if (it.id == renamed.id) renamed else it }) }
            } catch (e: Exception) {
                _events.send(AttachmentsEvent.Error(e.toMochiError()))
            }
        }
    }

    fun deleteFile(attachment: Attachment) {
        // The confirm dialog closes and the item shows its spinner before the request is sent.
        _uiState.update { it.copy(pendingDelete = null, deletingId = attachment.id) }
        viewModelScope.launch {
            try {
                repository.deleteAttachment(wikiId, attachment.id)
                _uiState.update { s ->
                    s.copy(
                        attachments = s.attachments.filter { it.id != attachment.id },
                        deletingId = null,
                        selectedId = s.selectedId.takeIf { it != attachment.id },
                    )
                }
            } catch (e: Exception) {
                // On failure the attachment stays in the list, and only the spinner is cleared.
                _uiState.update { it.copy(deletingId = null) }
                _events.send(AttachmentsEvent.Error(e.toMochiError()))
            }
        }
    }

    fun downloadFile(context: Context, attachment: Attachment) {
        startAttachmentDownload(
            context = context,
            url = "${sessionManager.serverUrlNow().orEmpty().trimEnd('/')}/wikis/$wikiId/-/attachments/${attachment.id}",
            filename = attachment.name,
            contentType = attachment.type.ifBlank { "application/octet-stream" },
            token = token,
        )
        // trySend is used because this function does not suspend. The toast is queued as soon as
        // the request is handed to the download manager, not when the file arrives.
        _events.trySend(AttachmentsEvent.Toast(context.getString(R.string.wikis_attachments_downloading, attachment.name)))
    }
}
