/*
 * Backs a listing editor screen that loads an existing listing or creates a new draft, then keeps
 * every field in one observable state. Each field change updates that state at once and restarts a
 * short timer, and the whole listing is sent to the repository only when the timer runs out. Photo
 * and asset changes go to the repository right away and replace only those two lists in the state.
 * Publishing and deleting cancel any pending autosave first, and publishing saves before it
 * publishes. Outcomes the screen must act on once, such as errors, go out through a buffered
 * channel.
 */
package org.telvara.market.ui.editor

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.market.lib.toMinorUnits
import org.telvara.market.model.Listing
import org.telvara.market.model.ShippingOption
import org.telvara.market.repository.MarketRepository
import java.io.File
import javax.inject.Inject
import org.telvara.market.model.Condition
import org.telvara.market.model.Currency
import org.telvara.market.model.Interval
import org.telvara.market.model.ListingType
import org.telvara.market.model.PricingModel

/**
 * Turns an integer amount in minor units into a decimal string, for example 1999 in GBP gives 100
 * as the divisor and "19.99", while 500 in JPY returns "500" with no division at all.
 */
internal fun minorToMajor(
    amount: Long,
    currency: Currency,
): String {
    // Number of minor-unit decimal places for the currency
    val es =
        when (currency) {
            Currency.GBP, Currency.USD, Currency.EUR -> 2
            Currency.JPY -> 0
        }
    if (es == 0) return amount.toString()
    var pow = 1.0
    for (i in 0 until es) {
        pow *= 10.0
    }
    val value = amount / pow
    return if (es == 0) value.toLong().toString() else "%.${es}f".format(value)
}

/**
 * Reads the reserve text for auctions and the price text for every other pricing model, so an
 * auction is judged by its reserve.
 */
fun priceBelowStripeMinimum(state: EditUiState): Boolean {
    val raw =
        if (state.pricing ==
            PricingModel.AUCTION
        ) {
            state.reserveText
        } else {
            state.priceText
        }
    val amount = toMinorUnits(raw, state.currency)
    // A blank or zero amount is not flagged, so an empty field never shows this warning.
    if (amount <= 0) return false
    // A currency with no entry in STRIPE_MINIMUMS is never reported as too low.
    val min = STRIPE_MINIMUMS[state.currency] ?: return false
    return amount < min
}

// Wire values sent to the server for each enum.
internal fun conditionWire(c: Condition): String = when (c) { Condition.NEW -> "new"; Condition.USED -> "used"; Condition.REFURBISHED -> "refurbished" }
internal fun typeWire(t: ListingType): String = when (t) { ListingType.PHYSICAL -> "physical"; ListingType.DIGITAL -> "digital" }
internal fun pricingWire(p: PricingModel): String = when (p) { PricingModel.FIXED -> "fixed"; PricingModel.PWYW -> "pwyw"; PricingModel.SUBSCRIPTION -> "subscription"; PricingModel.AUCTION -> "auction" }
internal fun currencyWire(c: Currency): String = when (c) { Currency.GBP -> "gbp"; Currency.USD -> "usd"; Currency.EUR -> "eur"; Currency.JPY -> "jpy" }
internal fun intervalWire(i: Interval): String = when (i) { Interval.MONTHLY -> "monthly"; Interval.YEARLY -> "yearly" }

val AUCTION_DURATIONS = listOf(1, 3, 5, 7, 10, 14)

/**
 * All editing state lives in one StateFlow, so a screen rebuilt after a configuration change reads
 * the same values back.
 */
@HiltViewModel
class EditListingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: MarketRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    // Every change goes through update, which applies each transform atomically to the latest
    // value even when coroutines overlap.
    private val _state = MutableStateFlow(EditUiState())
    val state: StateFlow<EditUiState> = _state.asStateFlow()

    // With receiveAsFlow each event goes to only one collector and is not replayed, and send
    // suspends once the buffer is full.
    private val _events = Channel<EditListingEvent>(Channel.BUFFERED)
    val events: Flow<EditListingEvent> = _events.receiveAsFlow()

    /** Photo thumbnails are at `<photoBaseURL>/<id>/thumbnail`. */
    val photoBaseURL: String = "${sessionManager.serverUrlNow().orEmpty()}/market/-/photo"

    // Holds the pending autosave, which is cancelled and replaced by each edit and cancelled by
    // publish and delete.
    private var saveJob: Job? = null

    init {
        // The id arrives as a string, and a missing or non-numeric value gives null, which leads
        // to a new draft.
        val listingId = savedStateHandle.get<String>("listingId")?.toLongOrNull()
        viewModelScope.launch {
            try {
                val categories = repository.categories()
                val listing = if (listingId != null) repository.listing(listingId) else null
                // The draft comes from the loaded listing when there is one, otherwise from a
                // fresh listing created by the repository.
                val draft = listing?.listing ?: repository.create()
                // A price of zero or less becomes an empty field rather than "0.00", a missing
                // category becomes 0, and the tags are joined with ", " so that toListing can
                // split them back.
                _state.update {
                    it.copy(
                        isLoading = false,
                        isNew = listing == null,
                        id = draft.id,
                        status = draft.status,
                        categories = categories,
                        title = draft.title,
                        description = draft.description,
                        category = draft.category ?: 0,
                        condition = draft.condition,
                        type = draft.type,
                        pickup = draft.pickup,
                        shipping = draft.shipping,
                        download = draft.download,
                        pricing = draft.pricing,
                        currency = draft.currency,
                        priceText = draft.price.takeIf { p -> p > 0 }?.let { p -> minorToMajor(p, draft.currency) }.orEmpty(),
                        reserveText = draft.reserve.takeIf { p -> p > 0 }?.let { p -> minorToMajor(p, draft.currency) }.orEmpty(),
                        instantText = draft.instant.takeIf { p -> p > 0 }?.let { p -> minorToMajor(p, draft.currency) }.orEmpty(),
                        interval = draft.interval,
                        durationDays = draft.duration,
                        photos = listing?.photos.orEmpty(),
                        assets = listing?.assets.orEmpty(),
                        location = draft.location,
                        zones = draft.zones,
                        tagsText = draft.tags.joinToString(", "),
                    )
                }
            } catch (e: Exception) {
                // On failure the other fields keep their defaults, and the screen learns of the
                // problem only through the error event.
                _state.update { it.copy(isLoading = false) }
                _events.send(EditListingEvent.Error(e.toMochiError()))
            }
            // Runs after both success and failure, and a failed status check leaves the flag null
            // instead of sending an error.
            _state.update { it.copy(stripeOnboarded = runCatching { repository.stripeStatus().chargesEnabled }.getOrNull()) }
        }
    }

    // Changes the state right away but debounces the save, so typing "abc" within the delay sends
    // one request, and it carries all three letters because save reads the state only when the
    // timer fires.
    private fun edit(change: (EditUiState) -> EditUiState) {
        _state.update(change)
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            delay(AUTOSAVE_DELAY)
            // A failed autosave shows in the top bar; the next edit or publish tries again.
            runCatching { save() }
        }
    }

    /** Sends the fields as they stand; a failure shows in the save status and is thrown on. */
    private suspend fun save() {
        // The snapshot is taken before the request, so an edit made while the request is running
        // arrives in the next autosave.
        val s = _state.value
        _state.update { it.copy(saveStatus = SaveStatus.SAVING) }
        try {
            repository.update(s.toListing())
            _state.update { it.copy(saveStatus = SaveStatus.SAVED) }
        } catch (e: Exception) {
            // A cancelled save leaves the status as SAVING rather than ERROR, and rethrowing lets
            // publish stop before it calls the server.
            if (e !is CancellationException) _state.update { it.copy(saveStatus = SaveStatus.ERROR) }
            throw e
        }
    }

    // Every setter goes through edit, so each one marks the form dirty and restarts the autosave
    // timer.
    fun setTitle(value: String) = edit { it.copy(title = value) }
    fun setDescription(value: String) = edit { it.copy(description = value) }
    fun setPriceText(value: String) = edit { it.copy(priceText = value) }
    fun setReserveText(value: String) = edit { it.copy(reserveText = value) }
    fun setInstantText(value: String) = edit { it.copy(instantText = value) }
    fun setTagsText(value: String) = edit { it.copy(tagsText = value) }

    /** [value] is the place as PlaceData JSON. */
    fun setLocation(value: String) = edit { it.copy(location = value) }
    fun setCategory(value: Long) = edit { it.copy(category = value) }
    fun setCondition(value: Condition) = edit { it.copy(condition = value) }
    fun setType(value: ListingType) = edit { it.copy(type = value) }
    fun setPickup(value: Boolean) = edit { it.copy(pickup = value) }
    fun setShipping(value: Boolean) = edit { it.copy(shipping = value) }
    fun setDownload(value: Boolean) = edit { it.copy(download = value) }
    fun setPricing(value: PricingModel) = edit { it.copy(pricing = value) }
    fun setCurrency(value: Currency) = edit { it.copy(currency = value) }
    fun setInterval(value: Interval) = edit { it.copy(interval = value) }
    fun setDurationDays(value: Int) = edit { it.copy(durationDays = value) }
    fun setZones(value: List<ShippingOption>) = edit { it.copy(zones = value) }

    // The uploading flag is set before the request and cleared by the after step on both success
    // and failure.
    fun uploadPhoto(uris: List<Uri>, resolver: ContentResolver, @Suppress("UNUSED_PARAMETER") cacheDir: File) = files(
        { it.copy(isUploadingPhoto = true) },
        { s -> s.copy(photos = repository.uploadPhotos(s.id, uris, resolver)) },
        { it.copy(isUploadingPhoto = false) },
    )

    // Removing and reordering show no progress flag, so they pass identity steps for before and
    // after.
    fun removePhoto(photo: String) = files({ it }, { s -> s.copy(photos = repository.deletePhoto(s.id, photo)) })

    fun reorderPhotos(order: List<String>) = files({ it }, { s -> s.copy(photos = repository.reorderPhotos(s.id, order)) })

    fun uploadAsset(uris: List<Uri>, resolver: ContentResolver, @Suppress("UNUSED_PARAMETER") cacheDir: File) = files(
        { it.copy(isUploadingAsset = true) },
        { s -> s.copy(assets = repository.uploadAssets(s.id, uris, resolver)) },
        { it.copy(isUploadingAsset = false) },
    )

    fun deleteAsset(asset: String) = files({ it }, { s -> s.copy(assets = repository.deleteAsset(s.id, asset)) })

    fun reorderAssets(order: List<String>) = files({ it }, { s -> s.copy(assets = repository.reorderAssets(s.id, order)) })

    fun addExternalAsset(url: String, filename: String, mime: String) =
        files({ it }, { s -> s.copy(assets = repository.addExternalAsset(s.id, url, filename, mime)) })

    // The call gets the current state, but only its photos and assets are copied onto the latest
    // state, so text typed during an upload is not overwritten. These changes do not start an
    // autosave.
    private fun files(before: (EditUiState) -> EditUiState, call: suspend (EditUiState) -> EditUiState, after: (EditUiState) -> EditUiState = { it }) {
        viewModelScope.launch {
            _state.update(before)
            try {
                val changed = call(_state.value)
                _state.update { after(it.copy(photos = changed.photos, assets = changed.assets)) }
            } catch (e: Exception) {
                _state.update(after)
                _events.send(EditListingEvent.Error(e.toMochiError()))
            }
        }
    }

    // The pending autosave is cancelled and the save is awaited, so the server has the latest
    // fields before it publishes. If the save fails, publish is never called.
    fun publish() {
        viewModelScope.launch {
            saveJob?.cancel()
            _state.update { it.copy(publishStatus = SaveStatus.SAVING) }
            try {
                save()
                val listing = repository.publish(_state.value.id)
                _state.update { it.copy(publishStatus = SaveStatus.SAVED, status = listing.status) }
                // The id sent with the event is the one the server returned, not the id held in
                // the state.
                _events.send(EditListingEvent.Published(listing.id))
            } catch (e: Exception) {
                _state.update { it.copy(publishStatus = SaveStatus.ERROR) }
                _events.send(EditListingEvent.Error(e.toMochiError()))
            }
        }
    }

    // Cancelling first stops a pending autosave from writing to the listing after it is deleted,
    // and the state is left as it was.
    fun deleteListing() {
        viewModelScope.launch {
            saveJob?.cancel()
            try {
                repository.delete(_state.value.id)
                _events.send(EditListingEvent.Deleted)
            } catch (e: Exception) {
                _events.send(EditListingEvent.Error(e.toMochiError()))
            }
        }
    }

    // appealSent becomes true only after the server accepts the appeal, and nothing marks the
    // request while it is in flight.
    fun appeal(reason: String) {
        viewModelScope.launch {
            try {
                repository.appeal(_state.value.id, reason)
                _state.update { it.copy(appealSent = true) }
            } catch (e: Exception) {
                _events.send(EditListingEvent.Error(e.toMochiError()))
            }
        }
    }

    // Category 0 becomes null, each amount text is converted with the currency chosen now, and
    // tags are split on commas, trimmed and emptied out, so "red, , blue " gives red and blue.
    private fun EditUiState.toListing() = Listing(
        id = id,
        title = title,
        description = description,
        category = category.takeIf { it > 0 },
        condition = condition,
        type = type,
        pricing = pricing,
        currency = currency,
        price = toMinorUnits(priceText, currency),
        reserve = toMinorUnits(reserveText, currency),
        instant = toMinorUnits(instantText, currency),
        interval = interval,
        duration = durationDays,
        pickup = pickup,
        shipping = shipping,
        download = download,
        zones = zones,
        location = location,
        tags = tagsText.split(',').map { it.trim() }.filter { it.isNotEmpty() },
    )

    private companion object {
        // Autosave delay in milliseconds, counted again from zero by each edit.
        const val AUTOSAVE_DELAY = 800L
    }
}
