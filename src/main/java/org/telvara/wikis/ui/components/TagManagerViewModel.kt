/*
 * Adds or removes a single tag on a page through the repository and reports the result. On success
 * it publishes the page's new tag list in uiState and queues a snackbar message; on failure it
 * queues only a failure message. The view model keeps no tags of its own, so callers pass the
 * current list with each call.
 */
package org.telvara.wikis.ui.components

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.telvara.wikis.R
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/** [lastUpdated]: the page's tags after the last add or remove that the server took. */
data class TagManagerUiState(val lastUpdated: List<String>? = null)

@HiltViewModel
class TagManagerViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(TagManagerUiState())
    val uiState: StateFlow<TagManagerUiState> = _uiState.asStateFlow()

    /**
     * Buffered, so messages queue while no collector is active; each one goes to a single
     * collector.
     */
    private val _snackbar = Channel<TagManagerSnackbar>(Channel.BUFFERED)
    val snackbar: Flow<TagManagerSnackbar> = _snackbar.receiveAsFlow()

    fun add(wikiId: String, slug: String, tags: List<String>, name: String) {
        viewModelScope.launch {
            try {
                repository.addTag(wikiId, slug, name)
                // The new list is the caller's tags plus name, with no check for duplicates, so a
                // name already present appears twice.
                _uiState.value = TagManagerUiState(tags + name)
                _snackbar.send(TagManagerSnackbar(R.string.wikis_tag_manager_added, listOf(name)))
            } catch (e: Exception) {
                // The exception's details are dropped; the message carries only the tag name.
                _snackbar.send(TagManagerSnackbar(R.string.wikis_tag_manager_add_failed, listOf(name)))
            }
        }
    }

    fun remove(wikiId: String, slug: String, tags: List<String>, tag: String) {
        viewModelScope.launch {
            try {
                repository.removeTag(wikiId, slug, tag)
                // List minus removes only the first matching entry.
                _uiState.value = TagManagerUiState(tags - tag)
                _snackbar.send(TagManagerSnackbar(R.string.wikis_tag_manager_removed, listOf(tag)))
            } catch (e: Exception) {
                _snackbar.send(TagManagerSnackbar(R.string.wikis_tag_manager_remove_failed, listOf(tag)))
            }
        }
    }
}
