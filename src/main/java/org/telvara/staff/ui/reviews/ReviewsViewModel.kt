/*
 * Loads reviews page by page from the staff repository for one status filter and carries out
 * moderation actions on them. State goes out as a state flow, while toasts and failures that
 * should not replace the list go out through a buffered channel read as a flow. The filter is kept
 * in the saved-state handle under "review_status" and restored at creation, and init starts the
 * first load. A full load cancels any running load or next-page fetch, so a stale page is not
 * appended to a freshly reset list.
 */
package org.telvara.staff.ui.reviews

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.staff.R
import org.telvara.staff.model.Review
import org.telvara.staff.repository.StaffRepository
import javax.inject.Inject

data class ReviewsUiState(
    val reviews: List<Review> = emptyList(),
    val filter: ReviewStatusFilter = ReviewStatusFilter.ALL,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val page: Int = 1,
    val error: MochiError? = null,
)

/** What a moderator can do to a review; [wire] is the server's action name. */
enum class ModerationAction(val wire: String) { HIDE("hide"), RESTORE("restore"), REMOVE("remove") }

@HiltViewModel
class ReviewsViewModel @Inject constructor(
    private val repo: StaffRepository,
    sessionManager: SessionManager,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * A missing saved name gives null, and an unknown one makes valueOf throw, which runCatching
     * turns into null; either way the filter falls back to ALL.
     */
    private val _state = MutableStateFlow(
        ReviewsUiState(filter = savedStateHandle.get<String>("review_status")?.let { runCatching { ReviewStatusFilter.valueOf(it) }.getOrNull() } ?: ReviewStatusFilter.ALL),
    )
    val state: StateFlow<ReviewsUiState> = _state.asStateFlow()

    private val _events = Channel<ReviewsEvent>(Channel.BUFFERED)
    val events: Flow<ReviewsEvent> = _events.receiveAsFlow()

    /**
     * Empty when the session has no server URL.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private var loadJob: Job? = null
    private var moreJob: Job? = null

    init {
        load()
    }

    /**
     * The status sent to the repository: null for ALL, otherwise the filter's enum name in lower
     * case.
     */
    private fun status() = _state.value.filter.takeIf { it != ReviewStatusFilter.ALL }?.name?.lowercase()

    fun load() {
        loadJob?.cancel()
        moreJob?.cancel()
        loadJob = viewModelScope.launch {
            // The current reviews are kept, so the screen can go on showing them until page one
            // arrives.
            _state.update { it.copy(isLoading = true, isLoadingMore = false, error = null) }
            try {
                val r = repo.reviews(status(), 1)
                _state.update { it.copy(reviews = r.reviews, hasMore = r.hasMore, page = 1, isLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun loadMore() {
        val s = _state.value
        if (!s.hasMore || s.isLoadingMore || s.isLoading) return
        // Set before launching, in the same call, so a second call made while this page is in
        // flight is turned away by the guard above.
        _state.update { it.copy(isLoadingMore = true) }
        moreJob = viewModelScope.launch {
            try {
                // Works from the snapshot: with page 2 loaded it asks for page 3, appends the
                // results to whatever list is current and records page 3.
                val r = repo.reviews(status(), s.page + 1)
                _state.update { it.copy(reviews = it.reviews + r.reviews, hasMore = r.hasMore, page = s.page + 1, isLoadingMore = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed next page leaves the list, page and hasMore as they were and is
                // reported as an event, so load more can ask for the same page again.
                _state.update { it.copy(isLoadingMore = false) }
                _events.send(ReviewsEvent.Error(e.toMochiError()))
            }
        }
    }

    fun setFilter(filter: ReviewStatusFilter) {
        // Saved before reloading so the choice is restored when the view model is recreated from
        // saved state.
        savedStateHandle["review_status"] = filter.name
        _state.update { it.copy(filter = filter) }
        load()
    }

    fun action(review: Review, action: ModerationAction) {
        viewModelScope.launch {
            try {
                repo.act("reviews", review.id, action.wire)
                _events.send(ReviewsEvent.Toast(if (action == ModerationAction.REMOVE) R.string.staff_reviews_toast_removed else R.string.staff_reviews_toast_updated))
                // Reloads from page one so the changed status shows and reviews the filter no
                // longer matches drop away.
                load()
            } catch (e: Exception) {
                _events.send(ReviewsEvent.Error(e.toMochiError()))
            }
        }
    }

    fun remove(review: Review) = action(review, ModerationAction.REMOVE)
}
