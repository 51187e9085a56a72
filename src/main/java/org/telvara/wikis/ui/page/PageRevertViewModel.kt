/*
 * Reverts a wiki page to one earlier version, taken from the navigation arguments, with an
 * optional comment the user edits. setComment only changes the state. revert() marks the state as
 * reverting and sends the request with the current comment. It then sets reverted or stores the
 * failure as a MochiError, which the screen reads from uiState.
 */
package org.telvara.wikis.ui.page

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
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

data class PageRevertUiState(
    val comment: String = "",
    val isReverting: Boolean = false,
    val reverted: Boolean = false,
    val error: MochiError? = null,
)

@HiltViewModel
class PageRevertViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    val slug: String = savedStateHandle["slug"] ?: ""
    /**
     * The argument may arrive as a number or as text, so it goes through toString first: 7 and "7"
     * both give 7, while a missing or non-numeric value gives 0.
     */
    val version: Int = savedStateHandle.get<Any>("version")?.toString()?.toIntOrNull() ?: 0
    private val _uiState = MutableStateFlow(PageRevertUiState())
    val uiState: StateFlow<PageRevertUiState> = _uiState.asStateFlow()

    fun setComment(comment: String) = _uiState.update { it.copy(comment = comment) }

    /** Saves version [version]'s content as a new revision; a blank comment takes [defaultComment]. */
    fun revert(defaultComment: String) {
        // Clearing error here lets a repeated attempt after a failure start clean, and isReverting
        // lets the screen show progress before the request returns.
        _uiState.update { it.copy(isReverting = true, error = null) }
        viewModelScope.launch {
            try {
                repository.revert(wikiId, slug, version, _uiState.value.comment.ifBlank { defaultComment })
                _uiState.update { it.copy(isReverting = false, reverted = true) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isReverting = false, error = e.toMochiError()) }
            }
        }
    }
}
