/*
 * Deletes one wiki page, chosen by the wikiId and slug navigation arguments, and reports progress
 * through a single state flow. delete() raises isDeleting and clears any earlier error before the
 * repository call. It then either sets deleted or stores the failure as a MochiError. The screen
 * watches uiState and can leave once deleted turns true.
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

data class PageDeleteUiState(val isDeleting: Boolean = false, val deleted: Boolean = false, val error: MochiError? = null)

@HiltViewModel
class PageDeleteViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    val slug: String = savedStateHandle["slug"] ?: ""
    private val _uiState = MutableStateFlow(PageDeleteUiState())
    val uiState: StateFlow<PageDeleteUiState> = _uiState.asStateFlow()

    fun delete() {
        // Set before launching so the screen can show progress at once; clearing error means a
        // retry after a failure starts clean.
        _uiState.update { it.copy(isDeleting = true, error = null) }
        viewModelScope.launch {
            try {
                repository.deletePage(wikiId, slug)
                _uiState.update { it.copy(isDeleting = false, deleted = true) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isDeleting = false, error = e.toMochiError()) }
            }
        }
    }
}
