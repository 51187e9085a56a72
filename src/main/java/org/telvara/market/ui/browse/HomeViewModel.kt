package org.telvara.market.ui.browse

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
import org.telvara.android.api.toMochiError
import org.telvara.market.lib.RecentlyViewedStore
import org.telvara.market.model.Listing
import org.telvara.market.repository.MarketRepository
import org.telvara.market.repository.SavedRepository
import javax.inject.Inject

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repo: MarketRepository,
    private val savedRepository: SavedRepository,
    private val recentStore: RecentlyViewedStore,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val _state = MutableStateFlow(HomeUiState(tag = savedStateHandle.get<String>("tag")?.takeIf { it.isNotBlank() }))
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    private val _saveEvents = Channel<Boolean>(Channel.BUFFERED)

    /** True when a listing was saved, false when it was unsaved. */
    val saveEvents: Flow<Boolean> = _saveEvents.receiveAsFlow()

    private var searchJob: Job? = null
    private var onboardingDismissed = false

    fun refresh() {
        viewModelScope.launch {
            try {
                val account = repo.account()
                _state.update { it.copy(accountActive = account.active || onboardingDismissed, isSeller = account.seller) }
                val categories = repo.categories()
                _state.update { it.copy(categories = categories) }
            } catch (e: Exception) {
                _state.update { it.copy(error = e.toMochiError()) }
            }
        }
        search(1)
    }

    fun setQuery(query: String) {
        _state.update { it.copy(query = query) }
        search(1)
    }

    fun openFilterSheet(filter: Filter? = null) = _state.update { it.copy(filterSheetOpen = true, sheetFilter = filter) }

    fun closeFilterSheet() = _state.update { it.copy(filterSheetOpen = false, sheetFilter = null) }

    /** Sets [filter] to [value]; a null or blank value removes it. */
    fun setFilter(filter: Filter, value: String?) {
        _state.update { it.copy(filters = if (value.isNullOrBlank()) it.filters - filter else it.filters + (filter to value)) }
        search(1)
    }

    fun clearFilters() {
        _state.update { it.copy(filters = emptyMap(), tag = null) }
        search(1)
    }

    fun loadMore() {
        val s = _state.value
        if (s.hasMore && !s.isLoading) search(s.page + 1)
    }

    fun activateAccount() {
        viewModelScope.launch {
            _state.update { it.copy(activatingAccount = true) }
            try {
                val account = repo.activate()
                _state.update { it.copy(accountActive = account.active, isSeller = account.seller, activatingAccount = false) }
            } catch (e: Exception) {
                _state.update { it.copy(activatingAccount = false, error = e.toMochiError()) }
            }
        }
    }

    /** Hides the onboarding card for this visit; the account stays as it is. */
    fun dismissOnboarding() {
        onboardingDismissed = true
        _state.update { it.copy(accountActive = true) }
    }

    fun viewListing(listing: Listing) = recentStore.add(listing.id)

    fun toggleSave(listing: Listing) {
        viewModelScope.launch {
            try {
                if (listing.saved) savedRepository.unsave(listing.id) else savedRepository.save(listing.id)
                _state.update { s -> s.copy(listings = s.listings.map { if (it.id == listing.id) it.copy(saved = !listing.saved) else it }) }
                _saveEvents.send(!listing.saved)
            } catch (e: Exception) {
                _state.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    private fun search(page: Int) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                val s = _state.value
                val params = s.filters.mapKeys { it.key.param } + listOfNotNull(s.tag?.let { "tag" to it })
                val result = repo.search(s.query, params, page)
                _state.update {
                    it.copy(
                        listings = if (page == 1) result.listings else it.listings + result.listings,
                        page = page,
                        hasMore = result.hasMore,
                        isLoading = false,
                        error = null,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}
