/*
 * Drives one chat screen. load() fetches the newest page, loadMore() puts older pages in front
 * keyed on the oldest shown message, and sendMessage() uploads the text with the picked files and
 * appends the reply. All screen state sits in one MutableStateFlow of ChatUiState, changed only
 * through update, so each change starts from the latest value. Attachment URIs stay in pick order
 * and are only read, off the main thread, when sending.
 */
package org.telvara.chat.ui.chat

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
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
import org.telvara.android.auth.SessionManager
import org.telvara.chat.repository.ChatRepository
import javax.inject.Inject

/**
 * The number of messages each request asks for, in both load() and loadMore().
 */
private const val PAGE_SIZE = 50

@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ChatRepository,
    sessionManager: SessionManager,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    /** The chat's id or fingerprint, as the route names it. */
    private val chatId: String = savedStateHandle["chatId"] ?: ""

    /**
     * Read once when the view model is built; an absent server URL becomes empty.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error so a retry starts clean. Messages already shown stay until
            // the reply replaces them.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val r = repository.chat(chatId, limit = PAGE_SIZE)
                _uiState.update {
                    // The whole message list is replaced, which drops any older pages loadMore had
                    // added.
                    it.copy(chat = r.chat, identity = r.identity, messages = r.messages, hasMore = r.hasMore, isLoading = false)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** Puts the page of messages before the oldest one shown at the top. */
    fun loadMore() {
        val state = _uiState.value
        // With no message there is no id to page back from. A load already running, or hasMore
        // false, also makes the call a no-op.
        val oldest = state.messages.firstOrNull() ?: return
        if (!state.hasMore || state.isLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val r = repository.chat(chatId, before = oldest.id, limit = PAGE_SIZE)
                // The older page goes in front, which keeps oldest-first order. For example, 50
                // shown plus 50 older gives 100, with the new ones at indices 0 to 49.
                _uiState.update { it.copy(messages = r.messages + it.messages, hasMore = r.hasMore, isLoading = false) }
            } catch (e: Exception) {
                // Shown messages and hasMore are kept on failure, so loadMore can be tried again.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun addAttachments(uris: List<Uri>) {
        // distinct drops a URI picked twice and keeps its first position; [a, b] plus [b, c] gives
        // [a, b, c].
        _uiState.update { it.copy(pendingAttachments = (it.pendingAttachments + uris).distinct()) }
    }

    fun removeAttachment(uri: Uri) {
        // Removes the matching URI; an unknown URI leaves the list as it is.
        _uiState.update { it.copy(pendingAttachments = it.pendingAttachments - uri) }
    }

    /** Moves an attachment by delta places; a move past either end is ignored. */
    fun moveAttachment(uri: Uri, delta: Int) {
        _uiState.update { state ->
            val list = state.pendingAttachments.toMutableList()
            val from = list.indexOf(uri)
            // Example: in [a, b, c], moving c by -1 goes from index 2 to index 1 and gives [a, c,
            // b]. Moving a by -1 targets index -1, so the state is returned unchanged.
            if (from < 0 || from + delta !in list.indices) return@update state
            list.add(from + delta, list.removeAt(from))
            state.copy(pendingAttachments = list)
        }
    }

    /** Sends the text with the pending attachments; with neither there is nothing to send. */
    fun sendMessage(text: String) {
        val state = _uiState.value
        val attachments = state.pendingAttachments
        // isSending blocks a second send while one is in flight. Whitespace-only text with no
        // files sends nothing.
        if ((text.isBlank() && attachments.isEmpty()) || state.isSending) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSending = true, error = null) }
            try {
                // Every file is read fully into memory on the IO dispatcher before the request. If
                // any file cannot be read, the send fails and nothing is posted.
                val files = withContext(Dispatchers.IO) { attachments.map { part(it) } }
                val message = repository.send(chatId, text.trim(), files)
                _uiState.update {
                    it.copy(
                        messages = it.messages + message,
                        pendingAttachments = it.pendingAttachments - attachments.toSet(),
                        isSending = false,
                    )
                }
            } catch (e: Exception) {
                // Pending attachments are kept on failure, so the user can send them again.
                _uiState.update { it.copy(isSending = false, error = e.toMochiError()) }
            }
        }
    }

    private fun part(uri: Uri): MultipartBody.Part {
        val resolver = context.contentResolver
        // The display name comes from OpenableColumns, with the last path segment and then
        // "attachment" as fallbacks.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: uri.lastPathSegment ?: "attachment"
        // A null stream throws MochiError.Unexpected and aborts the whole send.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: throw MochiError.Unexpected()
        // Each part is a form field named "files". The media type is the resolver's, or none when
        // it reports none or one OkHttp cannot parse.
        return MultipartBody.Part.createFormData("files", name, bytes.toRequestBody(resolver.getType(uri)?.toMediaTypeOrNull()))
    }
}
