/*
 * Two view models each load one list from the wiki repository: all tags of a wiki, or the pages of
 * one tag. The wiki id and tag come from the saved navigation arguments, and a missing argument
 * becomes an empty string. Both hold a TagsUiState in which null items means still loading. load
 * first resets the state, then replaces it in one assignment with either the items or an error, so
 * the two never appear together. load runs on creation and again whenever the screen retries.
 */
package org.telvara.wikis.ui.tags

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
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/** A list loaded once per screen: [items] stay null until the first answer. */
data class TagsUiState<T>(
    val items: List<T>? = null,
    val error: MochiError? = null,
)

/** Every tag in the wiki with how many pages carry it. */
@HiltViewModel
class TagsListViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    private val _uiState = MutableStateFlow(TagsUiState<org.telvara.wikis.model.Tag>())
    val uiState: StateFlow<TagsUiState<org.telvara.wikis.model.Tag>> = _uiState.asStateFlow()

    init {
        load()
    }

    /**
     * Resetting drops both the previous items and any error, so a retry shows loading rather than
     * the old result.
     */
    fun load() {
        _uiState.value = TagsUiState()
        viewModelScope.launch {
            // The try expression yields the whole new state, so a success also clears any error
            // and a failure leaves items null.
            _uiState.value = try {
                TagsUiState(items = repository.tags(wikiId))
            } catch (e: Exception) {
                TagsUiState(error = e.toMochiError())
            }
        }
    }
}

/** The pages that carry one tag. */
@HiltViewModel
class TagPagesViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    val tag: String = savedStateHandle["tag"] ?: ""
    private val _uiState = MutableStateFlow(TagsUiState<org.telvara.wikis.model.TagPage>())
    val uiState: StateFlow<TagsUiState<org.telvara.wikis.model.TagPage>> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        _uiState.value = TagsUiState()
        viewModelScope.launch {
            // As in the tag list, the try yields a complete state: items on success, only an error
            // on failure.
            _uiState.value = try {
                TagsUiState(items = repository.tagPages(wikiId, tag))
            } catch (e: Exception) {
                TagsUiState(error = e.toMochiError())
            }
        }
    }
}
