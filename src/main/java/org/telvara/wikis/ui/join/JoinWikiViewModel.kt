package org.telvara.wikis.ui.join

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
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/** [joinedId]: the wiki just joined, for the screen to open. */
data class JoinWikiUiState(
    val target: String = "",
    val isSubmitting: Boolean = false,
    val error: MochiError? = null,
    val joinedId: String? = null,
)

@HiltViewModel
class JoinWikiViewModel @Inject constructor(
    private val repository: WikisRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(JoinWikiUiState())
    val uiState: StateFlow<JoinWikiUiState> = _uiState.asStateFlow()

    fun updateTarget(target: String) = _uiState.update { it.copy(target = target, error = null) }

    fun submit() {
        val target = _uiState.value.target.trim()
        if (target.isEmpty() || _uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, error = null) }
        viewModelScope.launch {
            try {
                repository.subscribe(target)
                _uiState.update { it.copy(isSubmitting = false, joinedId = target) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isSubmitting = false, error = e.toMochiError()) }
            }
        }
    }
}
