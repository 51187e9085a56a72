/*
 * Loads the user's forums and creates new ones through ForumsRepository, publishing both through
 * ForumListUiState. A failed load keeps the previous forums and sets error. A failed create sets
 * createError instead, so the message reaches the create dialog without touching the list.
 */
package org.telvara.forums.ui.forumlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.android.api.MochiError
import org.telvara.forums.model.Forum
import org.telvara.forums.repository.ForumsRepository
import javax.inject.Inject

data class ForumListUiState(
    val forums: List<Forum> = emptyList(),
    val isLoading: Boolean = false,
    val error: MochiError? = null,
    val lastOpened: String = "",
    val createError: MochiError? = null,
)

@HiltViewModel
class ForumListViewModel @Inject constructor(
    private val repository: ForumsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ForumListUiState())
    val uiState: StateFlow<ForumListUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val forums = repository.forums()
                _uiState.update { it.copy(forums = forums, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Only records the id in lastOpened; no request is made.
     */
    fun openForum(forumId: String) = _uiState.update { it.copy(lastOpened = forumId) }

    /** A blank name is refused here, before any request. */
    fun createForum(name: String, privacy: String, onCreated: (String) -> Unit) {
        // The blank check runs before launching, so no coroutine or request starts for "" or "
        // ".
        if (name.isBlank()) return
        viewModelScope.launch {
            try {
                val created = repository.create(name.trim(), privacy)
                _uiState.update { it.copy(createError = null) }
                // load launches its own coroutine and returns at once, so onCreated runs before
                // the refreshed list arrives.
                load()
                onCreated(created.id)
            } catch (e: Exception) {
                // The list and error are left as they were; only the dialog's field changes.
                _uiState.update { it.copy(createError = e.toMochiError()) }
            }
        }
    }
}
