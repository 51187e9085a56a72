/*
 * Holds the system document state for one type at a time. Each load, save or revert returns that
 * type's languages and documents, which replace the ones in the state. Selecting a language is
 * local and only changes which entry the derived document property picks. All server calls go
 * through change, which discards a response if the user has moved to another type in the meantime.
 */
package org.telvara.settings.ui.systemdocuments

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
import org.telvara.settings.api.SystemDocument
import org.telvara.settings.api.SystemDocumentsApi
import org.telvara.settings.api.SystemDocumentsResponse
import javax.inject.Inject

data class SystemDocumentsUiState(
    val type: String = "terms",
    val language: String = "en",
    val languages: List<String> = emptyList(),
    val documents: List<SystemDocument> = emptyList(),
    val saved: Boolean = false,
    val error: MochiError? = null,
) {
    /**
     * When the server has no document for the selected language, this falls back to a new
     * SystemDocument built from just that language.
     */
    val document: SystemDocument get() = documents.firstOrNull { it.language == language } ?: SystemDocument(language)
}

/** The server's terms, privacy policy and rules, each customised per language or left at the default. */
@HiltViewModel
class SystemDocumentsViewModel @Inject constructor(private val api: SystemDocumentsApi) : ViewModel() {
    private val _uiState = MutableStateFlow(SystemDocumentsUiState())
    val uiState: StateFlow<SystemDocumentsUiState> = _uiState.asStateFlow()

    init {
        selectType("terms")
    }

    fun selectType(type: String) {
        // The type is set before change reads the state, so both the load and its later type check
        // use the new type.
        _uiState.update { it.copy(type = type, saved = false) }
        change { api.load(type) }
    }

    fun selectLanguage(language: String) = _uiState.update { it.copy(language = language, saved = false) }

    fun save(body: String) = change(saved = true) { api.save(it.type, mapOf("language" to it.language, "body" to body)) }

    fun revert() = change { api.revert(it.type, mapOf("language" to it.language)) }

    private fun change(saved: Boolean = false, block: suspend (SystemDocumentsUiState) -> SystemDocumentsResponse) {
        viewModelScope.launch {
            try {
                val s = _uiState.value
                val r = block(s)
                // If the type changed while the call ran, say from terms to privacy, the terms
                // response is discarded so it cannot overwrite the privacy documents. The saved
                // flag is set only when the response is applied.
                _uiState.update { if (it.type != s.type) it else it.copy(languages = r.languages, documents = r.documents, saved = saved, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
