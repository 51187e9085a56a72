/*
 * Sends a new post with its attached files to the forum named in the navigation arguments.
 * NewPostUiState tracks whether a request is running and holds the last failure. The screen
 * supplies the text and files, and on success the response's post value is passed to the caller's
 * onCreated.
 */
package org.telvara.forums.ui.newpost

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.forums.repository.ForumsRepository
import javax.inject.Inject

data class NewPostUiState(
    val isPosting: Boolean = false,
    val error: MochiError? = null,
)

/** A file picked to go with the new post. */
class PickedFile(val name: String, val type: String, val bytes: ByteArray)

@HiltViewModel
class NewPostViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ForumsRepository,
) : ViewModel() {
    val forumId: String = savedStateHandle["forumId"] ?: ""

    private val _uiState = MutableStateFlow(NewPostUiState())
    val uiState: StateFlow<NewPostUiState> = _uiState.asStateFlow()

    /** A blank title is refused here, before any request. */
    fun createPost(title: String, body: String, files: List<PickedFile>, onCreated: (String) -> Unit) {
        if (title.isBlank()) return
        viewModelScope.launch {
            // isPosting is set before any work so the screen disables its post action. Both
            // outcomes below set it back to false.
            _uiState.update { it.copy(isPosting = true, error = null) }
            try {
                // Every file becomes a part under the form field "files". toMediaType throws on a
                // malformed type, and because this runs inside try, that failure is shown as the
                // error.
                val parts = files.map { MultipartBody.Part.createFormData("files", it.name, it.bytes.toRequestBody(it.type.toMediaType())) }
                // The title is trimmed here, while the body is sent as typed.
                val r = repository.createPost(forumId, title.trim(), body, parts)
                _uiState.update { it.copy(isPosting = false) }
                // Called only after isPosting is reset, so the state is settled before the caller
                // acts on the new post.
                onCreated(r.post)
            } catch (e: Exception) {
                _uiState.update { it.copy(isPosting = false, error = e.toMochiError()) }
            }
        }
    }
}
