/*
 * Pages through the seller's subscribers and appends each fetched page to those already held. The
 * view model fetches page 1 when it is created, and the UI calls loadMore to ask for the next
 * page. loadMore is refused while a load is running, once the server reports no more pages, or
 * after any fetch has failed.
 */
package org.telvara.market.ui.selling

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
import org.telvara.market.model.Subscription
import org.telvara.market.repository.MarketRepository
import javax.inject.Inject

data class MySubscribersUiState(
    val subscriptions: List<Subscription> = emptyList(),
    val page: Int = 0,
    val isLoading: Boolean = true,
    val hasMore: Boolean = true,
    val error: MochiError? = null,
)

/** The subscriptions to the seller's listings, a page at a time. */
@HiltViewModel
class MySubscribersViewModel @Inject constructor(
    private val repo: MarketRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(MySubscribersUiState())
    val state: StateFlow<MySubscribersUiState> = _state.asStateFlow()

    init {
        load(1)
    }

    fun loadMore() {
        val s = _state.value
        // Example: after page 2 has loaded with hasMore true and isLoading false, this requests
        // page 3. Further calls do nothing once that load has set isLoading.
        if (s.hasMore && !s.isLoading) load(s.page + 1)
    }

    private fun load(page: Int) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                val result = repo.subscribers(page)
                _state.update { it.copy(subscriptions = it.subscriptions + result.subscriptions, page = page, hasMore = result.hasMore, isLoading = false, error = null) }
            } catch (e: Exception) {
                // Setting hasMore to false on failure stops loadMore from trying again.
                // Subscriptions already appended are kept, and page stays at the last page that
                // succeeded.
                _state.update { it.copy(isLoading = false, hasMore = false, error = e.toMochiError()) }
            }
        }
    }
}
