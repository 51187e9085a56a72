/*
 * Holds the saved-listings screen's state. It loads the saved listings and the category list on
 * creation and again on each load call. It removes a listing from the shown list after the server
 * confirms the unsave. Every change goes through _state.update, and the screen reads only the
 * read-only state view.
 */
package org.telvara.market.ui.buying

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
import org.telvara.market.model.Category
import org.telvara.market.model.Listing
import org.telvara.market.repository.MarketRepository
import org.telvara.market.repository.SavedRepository
import javax.inject.Inject

/**
 * isLoading starts true, so the first frame shows the spinner before load has reported.
 */
data class SavedListingsUiState(
    val isLoading: Boolean = true,
    val listings: List<Listing> = emptyList(),
    val categories: List<Category> = emptyList(),
    val error: MochiError? = null,
)

@HiltViewModel
class SavedListingsViewModel @Inject constructor(
    private val repo: MarketRepository,
    private val savedRepository: SavedRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(SavedListingsUiState())
    val state: StateFlow<SavedListingsUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // A reload shows the spinner again and clears the previous error, but keeps the
            // previous listings until the new ones arrive.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val listings = savedRepository.saved()
                // Categories are fetched after the listings. If either call throws, neither is
                // stored and the previous list stays.
                _state.update { it.copy(isLoading = false, listings = listings, categories = repo.categories()) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * The card leaves the list only after unsave succeeds. A failure keeps the list as it was and
     * only sets error.
     */
    fun unsave(listing: Listing) {
        viewModelScope.launch {
            try {
                savedRepository.unsave(listing.id)
                // filterNot drops every entry with that id, not just the first.
                _state.update { s -> s.copy(listings = s.listings.filterNot { it.id == listing.id }) }
            } catch (e: Exception) {
                _state.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
