/*
 * Loads a single document once, when the view model is created, and exposes either the document or
 * the error as [uiState]. The id is read from the SavedStateHandle, which carries the navigation
 * arguments.
 */
package org.telvara.settings.ui.document

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.settings.api.Document
import org.telvara.settings.api.DocumentApi
import javax.inject.Inject

data class DocumentUiState(val document: Document? = null, val error: MochiError? = null)

/** One of the server's documents (terms, privacy, rules), named by the route's "id". */
@HiltViewModel
class DocumentViewModel @Inject constructor(
    private val api: DocumentApi,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * A missing argument becomes an empty id, and that id is still sent to the server.
     */
    private val id: String = savedStateHandle["id"] ?: ""

    private val _uiState = MutableStateFlow(DocumentUiState())
    val uiState: StateFlow<DocumentUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // One assignment covers both outcomes, so document and error are never set together.
            _uiState.value = try {
                DocumentUiState(api.document(id))
            } catch (e: Exception) {
                DocumentUiState(error = e.toMochiError())
            }
        }
    }
}
