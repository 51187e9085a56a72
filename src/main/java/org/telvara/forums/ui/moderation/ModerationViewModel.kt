package org.telvara.forums.ui.moderation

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
import org.telvara.forums.api.ModerationQueueResponse
import org.telvara.forums.model.ModerationLogEntry
import org.telvara.forums.model.ModerationReport
import org.telvara.forums.model.Restriction
import org.telvara.forums.repository.ForumsRepository
import javax.inject.Inject

data class ModerationUiState(
    val queue: ModerationQueueResponse = ModerationQueueResponse(),
    val reports: List<ModerationReport> = emptyList(),
    val log: List<ModerationLogEntry> = emptyList(),
    val restrictions: List<Restriction> = emptyList(),
    val error: MochiError? = null,
)

@HiltViewModel
class ModerationViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ForumsRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    val forumId: String = savedStateHandle["forumId"] ?: ""

    private val _uiState = MutableStateFlow(ModerationUiState())
    val uiState: StateFlow<ModerationUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            try {
                val queue = repository.queue(forumId)
                val reports = repository.reports(forumId, "pending")
                val log = repository.log(forumId)
                val restrictions = repository.restrictions(forumId)
                _uiState.update { it.copy(queue = queue, reports = reports, log = log, restrictions = restrictions, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun approve(postId: String) {
        viewModelScope.launch {
            try {
                repository.postAction(forumId, postId, "approve")
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
