/*
 * Holds the state of one listing's detail screen in a single state flow and changes it through
 * loading, saving, reporting, bidding and relisting. load fetches the listing, records it as
 * recently viewed, then fetches the seller's reviews. The other actions take the listing id from
 * the loaded state, so they do nothing until a load has succeeded. currentUserId, isSaved and
 * isReported are derived from that state and kept current for the life of the view model.
 * toggleSave and relistListing catch failures into the error field, while report and placeBid let
 * them reach their caller.
 */
package org.telvara.market.ui.listing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.market.api.ListingDetail
import org.telvara.market.lib.RecentlyViewedStore
import org.telvara.market.lib.ReportedStore
import org.telvara.market.model.AuditEvent
import org.telvara.market.model.Photo
import org.telvara.market.model.Review
import org.telvara.market.repository.MarketRepository
import org.telvara.market.repository.SavedRepository
import javax.inject.Inject

/**
 * isLoading starts true, so the screen shows loading before load is first called; photos and audit
 * are copied out of the listing whenever it is replaced.
 */
data class ListingDetailUiState(
    val isLoading: Boolean = true,
    val listing: ListingDetail? = null,
    val error: String? = null,
    val photos: List<Photo> = emptyList(),
    val audit: List<AuditEvent> = emptyList(),
    val sellerReviews: List<Review> = emptyList(),
    val relisting: Boolean = false,
)

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class ListingDetailViewModel @Inject constructor(
    private val repository: MarketRepository,
    private val savedRepository: SavedRepository,
    private val recentStore: RecentlyViewedStore,
    private val reportedStore: ReportedStore,
) : ViewModel() {
    private val _state = MutableStateFlow(ListingDetailUiState())
    val state: StateFlow<ListingDetailUiState> = _state.asStateFlow()

    /**
     * Started eagerly, so the value is current even with no collector; it stays null until a
     * listing has loaded, and comes from the identity field of the detail response.
     */
    val currentUserId: StateFlow<String?> = _state.map { it.listing?.identity }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val isSaved: StateFlow<Boolean> = _state.map { it.listing?.listing?.saved == true }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * filterNotNull holds off any store lookup until an id is known, and flatMapLatest drops the
     * previous id's flow when the id changes; the value stays false before a load.
     */
    val isReported: StateFlow<Boolean> = _state.map { it.listing?.listing?.id }.filterNotNull()
        .flatMapLatest { reportedStore.isReported(it) }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Null until a load succeeds, which is why report, placeBid and relistListing return early
     * before then.
     */
    private val id: Long? get() = _state.value.listing?.listing?.id

    fun load(listingId: String) {
        // A non-numeric id ends loading with neither a listing nor an error, e.g. "abc" gives
        // null, so isLoading becomes false and error stays null.
        val listingId = listingId.toLongOrNull() ?: return _state.update { it.copy(isLoading = false) }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val detail = repository.listing(listingId)
                recentStore.add(listingId)
                // The listing shows before the reviews arrive; if the reviews call then fails, the
                // catch sets an error while the loaded listing stays in state.
                _state.update { it.copy(isLoading = false, listing = detail, photos = detail.photos, audit = detail.audit) }
                val reviews = repository.userReviews(detail.seller.id)
                _state.update { it.copy(sellerReviews = reviews) }
            } catch (e: Exception) {
                // A listing that isn't there shows as not found rather than as an error.
                val error = e.toMochiError()
                _state.update { it.copy(isLoading = false, error = if (error is MochiError.NotFoundError) null else error.userMessage()) }
            }
        }
    }

    fun toggleSave() {
        val detail = _state.value.listing ?: return
        viewModelScope.launch {
            try {
                // saved is read from the snapshot taken when the toggle was called, and decides
                // both the call made and the new flag.
                val saved = detail.listing.saved
                if (saved) savedRepository.unsave(detail.listing.id) else savedRepository.save(detail.listing.id)
                // Only the saved flag is flipped, applied to the current state rather than the
                // snapshot, so changes made meanwhile are kept; isSaved follows from it.
                _state.update { s -> s.copy(listing = s.listing?.let { it.copy(listing = it.listing.copy(saved = !saved)) }) }
            } catch (e: Exception) {
                _state.update { it.copy(error = e.toMochiError().userMessage()) }
            }
        }
    }

    /** Reports the listing; a failure is thrown for the dialog to show. */
    suspend fun report(reason: String, details: String) {
        val id = id ?: return
        repository.report(id, reason, details)
        // Marked only after the server accepted the report, and isReported turns true through the
        // store's flow.
        reportedStore.markReported(id)
    }

    /** Bids on the auction; a failure is thrown for the dialog to show. */
    suspend fun placeBid(amount: Long, ceiling: Long?) {
        val id = id ?: return
        val detail = repository.bid(id, amount, ceiling)
        // The bid response replaces the listing and audit, while photos and seller reviews stay as
        // they were.
        _state.update { it.copy(listing = detail, audit = detail.audit) }
    }

    fun relistListing() {
        val id = id ?: return
        viewModelScope.launch {
            // relisting stays true while both calls run and is cleared on either path.
            _state.update { it.copy(relisting = true) }
            try {
                repository.relist(id)
                // The listing is fetched again after relisting, and the result of relist itself is
                // not used.
                val detail = repository.listing(id)
                _state.update { it.copy(relisting = false, listing = detail, audit = detail.audit) }
            } catch (e: Exception) {
                _state.update { it.copy(relisting = false, error = e.toMochiError().userMessage()) }
            }
        }
    }
}
