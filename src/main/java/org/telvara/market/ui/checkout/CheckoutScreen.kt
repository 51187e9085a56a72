/*
 * Renders the checkout for one listing from CheckoutViewModel's state and sends every edit back
 * through its setters. A subscription shows only an intro and the subscribe button. A purchase
 * shows, by pricing, an auction note or an amount field. It then shows delivery chips for the
 * methods the listing offers, zone chips and an address form when shipping is chosen, and the
 * total. The button calls pay, and the payment page URL the view model later sends on payments is
 * opened with openUrl.
 */
package org.telvara.market.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.model.PricingModel
import org.telvara.market.ui.buying.openUrl

/** Buying or subscribing to a listing: delivery, zone, address, amount; paying opens the provider's page. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckoutScreen(navController: NavController, model: CheckoutViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Collects payment URLs for as long as the screen is shown. Each one goes to openUrl with the
    // context, the snackbar host and a coroutine scope tied to this composition.
    LaunchedEffect(Unit) { model.payments.collect { openUrl(context, it, snackbar, scope) } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (state.subscription) R.string.market_checkout_subscribe_title else R.string.market_checkout_title)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_checkout_back))
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        val detail = state.detail
        // return@Scaffold ends the content lambda once the spinner is composed, so nothing below
        // runs while loading.
        if (state.isLoading) return@Scaffold LoadingState()
        // With no listing, retry goes back a screen, because the view model fetches the listing
        // only once, in init.
        if (detail == null) return@Scaffold ErrorState(state.error?.userMessage() ?: stringResource(R.string.market_checkout_listing_not_found), onRetry = { navController.popBackStack() })
        val listing = detail.listing
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(stringResource(R.string.market_checkout_item), style = MaterialTheme.typography.titleSmall)
            Text(listing.title, style = MaterialTheme.typography.titleLarge)
            // Subscriptions skip the delivery, amount and total sections; the intro shows only the
            // listing's price.
            if (state.subscription) {
                Text(stringResource(R.string.market_checkout_subscribe_intro, formatPrice(listing.price, listing.currency)))
            } else {
                // For auctions, itemPrice takes the auction's high bid and falls back to the
                // listing price.
                if (listing.pricing == PricingModel.AUCTION) Text(stringResource(R.string.market_checkout_winning_bid))
                if (listing.pricing == PricingModel.PWYW) {
                    // Typing goes through setAmountText, which also clears the too-low flag, so
                    // the error below disappears once the buyer edits.
                    OutlinedTextField(
                        state.amountText,
                        model::setAmountText,
                        label = { Text(stringResource(R.string.market_checkout_pwyw_label)) },
                        isError = state.amountTooLow,
                        singleLine = true,
                    )
                    // Set by pay when the typed amount is under the listing price, which the
                    // message shows as the least accepted.
                    if (state.amountTooLow) {
                        Text(stringResource(R.string.market_checkout_pwyw_min_error, formatPrice(listing.price, listing.currency)), color = MaterialTheme.colorScheme.error)
                    }
                }
                Text(stringResource(R.string.market_checkout_delivery_method), style = MaterialTheme.typography.titleSmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keeps only the methods the listing offers. && binds tighter than ||, so each
                    // method is tested against its own flag. A listing with pickup and shipping
                    // shows two chips, in this order.
                    listOf(
                        "download" to R.string.market_checkout_delivery_download,
                        "pickup" to R.string.market_checkout_delivery_pickup,
                        "shipping" to R.string.market_checkout_delivery_shipping,
                    ).filter { (method, _) -> method == "download" && listing.download || method == "pickup" && listing.pickup || method == "shipping" && listing.shipping }
                        .forEach { (method, label) ->
                            FilterChip(selected = state.delivery == method, onClick = { model.setDelivery(method) }, label = { Text(stringResource(label)) })
                        }
                }
                // Zones and address apply only to shipping. Switching to another method hides them
                // but keeps the chosen zone and typed address in state.
                if (state.delivery == "shipping") {
                    Text(stringResource(R.string.market_checkout_shipping_zone), style = MaterialTheme.typography.titleSmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each chip shows the zone's region uppercased beside its price; a region
                        // of eu shows as EU. The chosen region feeds shippingPrice.
                        listing.zones.forEach { zone ->
                            FilterChip(
                                selected = state.zone == zone.region,
                                onClick = { model.setZone(zone.region) },
                                label = { Text("${zone.region.uppercase()} · ${formatPrice(zone.price, listing.currency)}") },
                            )
                        }
                    }
                    AddressFields(state.address, model::setAddress)
                }
                // Sum of item and shipping prices as computed in CheckoutUiState. An item of 1500
                // with a zone at 300 totals 1800 before formatting, and without shipping the zone
                // adds 0.
                Text(stringResource(R.string.market_checkout_total) + ": " + formatPrice(state.itemPrice + state.shippingPrice, listing.currency), style = MaterialTheme.typography.titleMedium)
            }
            // After loading, error is set only by a failed pay, so a generic failure text is shown
            // rather than the error's own message.
            state.error?.let { Text(stringResource(if (state.subscription) R.string.market_checkout_subscribe_failed else R.string.market_checkout_create_failed), color = MaterialTheme.colorScheme.error) }
            // Disabled while processing, so this button can't start a second submission, and its
            // label then reads processing.
            Button(onClick = model::pay, enabled = !state.processing, modifier = Modifier.fillMaxWidth()) {
                Text(
                    stringResource(
                        when {
                            state.processing -> R.string.market_checkout_processing
                            state.subscription -> R.string.market_checkout_subscribe_button
                            else -> R.string.market_checkout_pay_button
                        },
                    ),
                )
            }
            Text(stringResource(R.string.market_checkout_secure), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Each field copies the current address with one property replaced and passes the whole address to
 * onChange. The view model therefore always holds the complete address, and the fields redraw from
 * its state.
 */
@Composable
private fun AddressFields(address: CheckoutAddress, onChange: (CheckoutAddress) -> Unit) {
    Text(stringResource(R.string.market_checkout_address_heading), style = MaterialTheme.typography.titleSmall)
    // A local composable helper, so the seven fields share one layout and one change path.
    @Composable
    fun field(value: String, label: Int, update: (String) -> CheckoutAddress) =
        OutlinedTextField(value, { onChange(update(it)) }, label = { Text(stringResource(label)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    field(address.name, R.string.market_checkout_address_name) { address.copy(name = it) }
    field(address.line1, R.string.market_checkout_address_line1) { address.copy(line1 = it) }
    field(address.line2, R.string.market_checkout_address_line2) { address.copy(line2 = it) }
    field(address.city, R.string.market_checkout_address_city) { address.copy(city = it) }
    field(address.region, R.string.market_checkout_address_region) { address.copy(region = it) }
    field(address.postcode, R.string.market_checkout_address_postcode) { address.copy(postcode = it) }
    field(address.country, R.string.market_checkout_address_country) { address.copy(country = it) }
}
