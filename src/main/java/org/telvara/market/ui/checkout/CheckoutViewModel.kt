/*
 * Drives checkout for one listing. init loads the listing and picks the default delivery, zone and
 * amount, the setters record the buyer's choices, and pay creates the order or subscription.
 * itemPrice and shippingPrice are derived from the state on each read, so they always match the
 * current choices. pay sends the payment URL the repository returns through a buffered channel,
 * for the screen to open once.
 */
package org.telvara.market.ui.checkout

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
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.market.api.ListingDetail
import org.telvara.market.lib.toMinorUnits
import org.telvara.market.model.PricingModel
import org.telvara.market.repository.MarketRepository
import javax.inject.Inject

data class CheckoutAddress(
    val name: String = "",
    val line1: String = "",
    val line2: String = "",
    val city: String = "",
    val region: String = "",
    val postcode: String = "",
    val country: String = "",
)

/**
 * subscription comes from the navigation arguments and never changes. An empty delivery means the
 * listing offers no method.
 */
data class CheckoutUiState(
    val isLoading: Boolean = true,
    val subscription: Boolean = false,
    val detail: ListingDetail? = null,
    val delivery: String = "",
    val zone: String? = null,
    val address: CheckoutAddress = CheckoutAddress(),
    val amountText: String = "",
    val amountTooLow: Boolean = false,
    val processing: Boolean = false,
    val error: MochiError? = null,
) {
    /** What the item costs: a won auction's winning bid, a typed pay-what-you-want amount, else the price. */
    val itemPrice: Long get() {
        // Zero until the listing has loaded. An auction without auction data falls back to the
        // listing price. Pay-what-you-want converts the typed text with toMinorUnits in the
        // listing's currency.
        val listing = detail?.listing ?: return 0
        return when (listing.pricing) {
            PricingModel.AUCTION -> detail.auction?.high ?: listing.price
            PricingModel.PWYW -> toMinorUnits(amountText, listing.currency)
            else -> listing.price
        }
    }

    /**
     * Zero unless shipping is chosen. Otherwise it is the price of the first zone whose region
     * matches the chosen zone, or zero when none matches or no zone is set.
     */
    val shippingPrice: Long get() = if (delivery == "shipping") detail?.listing?.zones?.firstOrNull { it.region == zone }?.price ?: 0 else 0
}

@HiltViewModel
class CheckoutViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: MarketRepository,
) : ViewModel() {
    /**
     * A missing or non-numeric listingId becomes 0, which is then requested from the repository as
     * is.
     */
    private val listingId = savedStateHandle.get<String>("listingId")?.toLongOrNull() ?: 0
    /**
     * Only the exact text true marks a subscription checkout.
     */
    private val _state = MutableStateFlow(CheckoutUiState(subscription = savedStateHandle.get<String>("subscription") == "true"))
    val state: StateFlow<CheckoutUiState> = _state.asStateFlow()

    private val _payments = Channel<String>(Channel.BUFFERED)

    /** The payment provider's page to open for the order or subscription just made. */
    val payments: Flow<String> = _payments.receiveAsFlow()

    init {
        viewModelScope.launch {
            try {
                val detail = repository.listing(listingId)
                val l = detail.listing
                // Default delivery is the first method offered in the order download, pickup,
                // shipping. A listing with pickup and shipping starts on pickup, and a listing
                // with none starts empty.
                val delivery = listOfNotNull("download".takeIf { l.download }, "pickup".takeIf { l.pickup }, "shipping".takeIf { l.shipping }).firstOrNull().orEmpty()
                // The first zone is preselected even when shipping isn't the default. A
                // pay-what-you-want listing with a positive price starts with that price written
                // in major units, so the field begins at the minimum.
                _state.update {
                    it.copy(
                        isLoading = false,
                        detail = detail,
                        delivery = delivery,
                        zone = l.zones.firstOrNull()?.region,
                        amountText = if (l.pricing == PricingModel.PWYW && l.price > 0) org.telvara.market.ui.editor.minorToMajor(l.price, l.currency) else "",
                    )
                }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun setDelivery(value: String) = _state.update { it.copy(delivery = value) }
    fun setZone(value: String) = _state.update { it.copy(zone = value) }
    fun setAddress(value: CheckoutAddress) = _state.update { it.copy(address = value) }
    /**
     * Editing the amount clears the too-low flag set by pay.
     */
    fun setAmountText(value: String) = _state.update { it.copy(amountText = value, amountTooLow = false) }

    /** Makes the order (or the subscription) and hands on the page that pays it. */
    fun pay() {
        // pay works from this snapshot, so changes made after the tap do not reach the request.
        val s = _state.value
        val listing = s.detail?.listing ?: return
        // A pay-what-you-want listing's price is the least a buyer may pay.
        if (!s.subscription && listing.pricing == PricingModel.PWYW && s.itemPrice < listing.price) {
            // With a price of 500 and a typed amount converting to 300, pay stops here: no request
            // is made and the screen shows the minimum.
            _state.update { it.copy(amountTooLow = true) }
            return
        }
        viewModelScope.launch {
            // processing disables the pay button, and a new attempt clears the last error.
            _state.update { it.copy(processing = true, error = null) }
            try {
                val payment = if (s.subscription) {
                    repository.subscribe(listing.id)
                } else {
                    val a = s.address
                    // The zone is sent only for shipping and is otherwise empty text. The amount
                    // is itemPrice for every pricing model, and the address fields are sent
                    // whatever the method.
                    repository.order(
                        listing.id,
                        mapOf(
                            "delivery" to s.delivery,
                            "zone" to s.zone.orEmpty().takeIf { s.delivery == "shipping" }.orEmpty(),
                            "amount" to s.itemPrice.toString(),
                            "name" to a.name, "line1" to a.line1, "line2" to a.line2, "city" to a.city,
                            "region" to a.region, "postcode" to a.postcode, "country" to a.country,
                        ),
                    )
                }
                // processing is cleared before the URL is sent, so the button is usable again
                // while the payment page opens.
                _state.update { it.copy(processing = false) }
                _payments.send(payment.url)
            } catch (e: Exception) {
                // Any failure of subscribe or order lands here and makes the screen show its
                // failure text.
                _state.update { it.copy(processing = false, error = e.toMochiError()) }
            }
        }
    }
}
