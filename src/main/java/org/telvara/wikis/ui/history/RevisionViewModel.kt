package org.telvara.wikis.ui.history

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
import org.telvara.android.auth.SessionManager
import org.telvara.wikis.model.Revision
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/** [currentVersion]: the page's newest version, to mark this revision as current or not. */
data class RevisionUiState(
    val revision: Revision? = null,
    val currentVersion: Int = 0,
    val isLoading: Boolean = true,
    val error: MochiError? = null,
)

@HiltViewModel
class RevisionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    val slug: String = savedStateHandle["slug"] ?: ""
    val version: Int = savedStateHandle.get<Any>("version")?.toString()?.toIntOrNull() ?: 0
    private val _uiState = MutableStateFlow(RevisionUiState())
    val uiState: StateFlow<RevisionUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        _uiState.value = RevisionUiState()
        viewModelScope.launch {
            _uiState.value = try {
                val revision = repository.revision(wikiId, slug, version)
                val current = repository.history(wikiId, slug, 0, 1).version
                RevisionUiState(revision = revision, currentVersion = current, isLoading = false)
            } catch (e: Exception) {
                RevisionUiState(isLoading = false, error = e.toMochiError())
            }
        }
    }
}
