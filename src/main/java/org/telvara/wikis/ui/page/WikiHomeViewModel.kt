/*
 * Fetches one wiki's info for its home screen and publishes the result as read-only state: loading
 * first, then either the wiki or a mapped error. A fetch starts on creation and runs again on each
 * load call, and each run replaces the whole state.
 */
package org.telvara.wikis.ui.page

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.wikis.repository.WikisRepository

@HiltViewModel
class WikiHomeViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {

    /**
     * A missing wikiId becomes an empty string, which is still passed to the repository.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""

    private val _uiState = MutableStateFlow(WikiHomeUiState())
    val uiState: StateFlow<WikiHomeUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.value = WikiHomeUiState(loading = true)
            try {
                val response = repository.getInfo(wikiId)
                _uiState.value = WikiHomeUiState(loading = false, wiki = response.wiki)
            } catch (e: Exception) {
                _uiState.value = WikiHomeUiState(loading = false, error = e.toMochiError())
            }
        }
    }
}
