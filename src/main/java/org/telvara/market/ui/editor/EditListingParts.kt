/*
 * Building blocks for the listing editor screen: handling of one-shot editor events, title and
 * back-arrow pieces, short text labels for buttons and dialogs, and stateless editors for photos,
 * digital assets, pricing and shipping zones. Each editor draws from values handed in and reports
 * changes only through callbacks, so the caller's state stays the single source. The few
 * remembered fields hold draft input for the asset-link and shipping-zone forms. Reordering in the
 * photo and asset lists sends the whole id list in its new order rather than a single move.
 */
package org.telvara.market.ui.editor

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import org.telvara.android.api.userMessage
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.lib.toMinorUnits
import org.telvara.market.model.Asset
import org.telvara.market.model.Category
import org.telvara.market.model.Currency
import org.telvara.market.model.Interval
import org.telvara.market.model.Photo
import org.telvara.market.model.PricingModel
import org.telvara.market.model.ShippingOption
import org.telvara.market.navigation.MarketApp
import org.telvara.android.R as CoreR

/** A published listing opens its page in place of the editor; a deleted one closes the editor. */
suspend fun handleEditListingEvent(event: EditListingEvent, snackbar: SnackbarHostState, navController: NavController) {
    // Each call handles one event. The two snackbar branches suspend until the snackbar is
    // dismissed, so the collecting coroutine waits before it takes the next event.
    when (event) {
        is EditListingEvent.Published -> navController.navigate(MarketApp.listingDetail(event.id.toString())) {
            // Pops the editor's own route, inclusively, as it opens the detail page, so back from
            // the new page skips the editor; with no current route nothing is popped.
            navController.currentDestination?.route?.let { popUpTo(it) { inclusive = true } }
        }
        // After a delete there is no listing to show, so the editor returns to the previous
        // screen.
        EditListingEvent.Deleted -> navController.popBackStack()
        is EditListingEvent.Error -> snackbar.showSnackbar(event.error.userMessage())
        is EditListingEvent.Toast -> snackbar.showSnackbar(event.message)
    }
}

/**
 * The heading reads as new or edit from state.isNew alone.
 */
@Composable
fun EditListingTitle(state: EditUiState) =
    Text(stringResource(if (state.isNew) R.string.market_editor_title_new else R.string.market_editor_title_edit))

@Composable
fun EditListingNavigationIcon(navController: NavController) {
    // Pops the back stack directly; no save or confirmation step happens in this handler.
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_editor_back))
    }
}

/** The autosave's state. */
@Composable
fun RowScope.EditListingActions(@Suppress("UNUSED_PARAMETER") model: EditListingViewModel, state: EditUiState) = SaveStatusBadge(state.saveStatus)

/**
 * Text-only labels, kept as separate composables so that buttons and dialogs elsewhere can take
 * them as slot content; both cancel labels use the shared common string.
 */
@Composable fun DeleteButtonLabel() = Text(stringResource(R.string.market_editor_delete))
@Composable fun AppealButtonLabel() = Text(stringResource(R.string.market_editor_appeal))
@Composable fun DismissDeleteLabel() = Text(stringResource(CoreR.string.common_cancel))
@Composable fun DeleteDialogTitle() = Text(stringResource(R.string.market_editor_delete_confirm_title))
@Composable fun DeleteDialogText() = Text(stringResource(R.string.market_editor_delete_confirm_message))
@Composable fun AppealConfirmLabel() = Text(stringResource(R.string.market_editor_appeal_submit))
@Composable fun AppealDismissLabel() = Text(stringResource(CoreR.string.common_cancel))
@Composable fun AppealDialogTitle() = Text(stringResource(R.string.market_editor_appeal))
@Composable fun AppealReasonLabel() = Text(stringResource(R.string.market_editor_appeal_reason))
@Composable fun CategoryLabel() = Text(stringResource(R.string.market_editor_category))

/**
 * Emits one menu item per category, in list order. Picking one reports its id and then closes the
 * menu through setExpanded(false).
 */
@Composable
fun CategoryMenuItems(categories: List<Category>, onChange: (Long) -> Unit, setExpanded: (Boolean) -> Unit) {
    categories.forEach { category ->
        DropdownMenuItem(text = { Text(category.name) }, onClick = {
            onChange(category.id)
            setExpanded(false)
        })
    }
}

/**
 * Static banner text only; any action or visibility rule for onboarding belongs to the caller.
 */
@Composable
fun StripeOnboardingContent() {
    Column(Modifier.padding(12.dp)) {
        Text(stringResource(R.string.market_editor_stripe_banner_title), style = MaterialTheme.typography.titleSmall)
        Text(stringResource(R.string.market_editor_stripe_banner_description), style = MaterialTheme.typography.bodySmall)
    }
}

/** Moves the item at [index] one place earlier. */
private fun <T> List<T>.raised(index: Int): List<T> =
    if (index <= 0) this else toMutableList().apply { add(index - 1, removeAt(index)) }

/**
 * Lists the photos in their current order, each with a thumbnail, a 1-based position, a move-up
 * button and a delete button, followed by a button to pick more images.
 */
@Composable
fun PhotoManager(
    photos: List<Photo>,
    onUpload: (List<Uri>) -> Unit,
    onDelete: (String) -> Unit,
    onReorder: (List<String>) -> Unit,
    baseUrl: String,
    isUploading: Boolean,
) {
    // The picker may return several images. An empty result, as when the user backs out, is
    // dropped instead of being sent as an upload.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { if (it.isNotEmpty()) onUpload(it) }
    if (photos.isEmpty()) Text(stringResource(R.string.market_editor_photos_empty), style = MaterialTheme.typography.bodySmall)
    photos.forEachIndexed { i, photo ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The thumbnail address joins baseUrl, the photo id and a fixed suffix, so for baseUrl
            // B and id p7 the request goes to B/p7/thumbnail.
            AsyncImage("$baseUrl/${photo.id}/thumbnail", contentDescription = stringResource(R.string.market_listing_photo), modifier = Modifier.size(56.dp).background(MaterialTheme.colorScheme.surfaceVariant))
            // The position is shown 1-based, so the first photo reads 1.
            Text("${i + 1}", Modifier.weight(1f).padding(horizontal = 8.dp))
            // The first row has no up arrow. raised moves the item one place earlier in the full
            // id list, so with ids [a, b, c], tapping up on the third row sends [a, c, b].
            if (i > 0) IconButton(onClick = { onReorder(photos.map { it.id }.raised(i)) }) { Icon(Icons.Default.ArrowUpward, contentDescription = null) }
            // Deletion is by photo id, not by position.
            IconButton(onClick = { onDelete(photo.id) }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.market_editor_photo_delete)) }
        }
    }
    // The button is disabled while an upload runs, so a second batch cannot be picked on top of
    // it; the MIME filter limits the picker to images.
    OutlinedButton(onClick = { pick.launch("image/*") }, enabled = !isUploading) {
        Text(stringResource(if (isUploading) R.string.market_editor_photo_uploading else R.string.market_editor_photos_add))
    }
}

/**
 * Uses the same list pattern as PhotoManager for downloadable files, plus a small form that adds
 * an asset by external link instead of by upload.
 */
@Composable
fun DigitalAssetsManager(
    assets: List<Asset>,
    onUpload: (List<Uri>) -> Unit,
    onDelete: (String) -> Unit,
    onReorder: (List<String>) -> Unit,
    onAddExternal: (url: String, filename: String, mime: String) -> Unit,
    isUploading: Boolean,
) {
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { if (it.isNotEmpty()) onUpload(it) }
    // The link form's draft values live only in this composable. They are remembered across
    // recomposition and reach the caller only when the add button is pressed.
    var url by remember { mutableStateOf("") }
    var filename by remember { mutableStateOf("") }
    var mime by remember { mutableStateOf("") }
    if (assets.isEmpty()) Text(stringResource(R.string.market_editor_assets_empty), style = MaterialTheme.typography.bodySmall)
    assets.forEachIndexed { i, asset ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank filename falls back to a label built from the id, so id x9 reads Asset #x9.
            Text(asset.filename.ifBlank { "Asset #${asset.id}" }, Modifier.weight(1f))
            // Reordering works as it does for photos: the whole id list goes out with this item
            // moved one place up.
            if (i > 0) IconButton(onClick = { onReorder(assets.map { it.id }.raised(i)) }) { Icon(Icons.Default.ArrowUpward, contentDescription = null) }
            IconButton(onClick = { onDelete(asset.id) }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.market_editor_asset_delete)) }
        }
    }
    // Any file type may be picked. Unlike the photo button, the label does not change while an
    // upload runs.
    OutlinedButton(onClick = { pick.launch("*/*") }, enabled = !isUploading) { Text(stringResource(R.string.market_editor_asset_add)) }
    Text(stringResource(R.string.market_editor_asset_external), style = MaterialTheme.typography.titleSmall)
    OutlinedTextField(url, { url = it }, label = { Text(stringResource(R.string.market_editor_asset_external_url)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    OutlinedTextField(filename, { filename = it }, label = { Text(stringResource(R.string.market_editor_asset_external_filename)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    OutlinedTextField(mime, { mime = it }, label = { Text(stringResource(R.string.market_editor_asset_external_mime)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    // Values are trimmed before being sent, and then all three fields are cleared. Only the URL is
    // required, so the filename and the MIME type may go out empty.
    OutlinedButton(
        onClick = {
            onAddExternal(url.trim(), filename.trim(), mime.trim())
            url = ""
            filename = ""
            mime = ""
        },
        enabled = url.isNotBlank(),
    ) { Text(stringResource(R.string.market_editor_asset_external_add)) }
}

/**
 * A single-choice chip row. A chip shows as selected when its value equals selected, and tapping
 * any chip, including the selected one, calls onSelect. FlowRow wraps the chips onto more lines
 * when they do not fit.
 */
@Composable
private fun <T> Choices(values: List<T>, selected: T, label: @Composable (T) -> String, onSelect: (T) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        values.forEach { value -> FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label(value)) }) }
    }
}

/**
 * A stateless pricing editor: every field value comes in and every change goes out through its
 * callback. Which inputs appear depends on the pricing model, and a warning shows when the amount
 * is below the card minimum for the chosen currency.
 */
@Composable
fun PricingModelSelector(
    model: PricingModel,
    currency: Currency,
    priceText: String,
    interval: Interval,
    durationDays: Int,
    reserveText: String,
    instantText: String,
    onModelChange: (PricingModel) -> Unit,
    onCurrencyChange: (Currency) -> Unit,
    onPriceTextChange: (String) -> Unit,
    onIntervalChange: (Interval) -> Unit,
    onDurationChange: (Int) -> Unit,
    onReserveChange: (String) -> Unit,
    onInstantChange: (String) -> Unit,
) {
    // The when is exhaustive over PricingModel, so adding a model without giving it a label here
    // fails to compile.
    Choices(PricingModel.entries, model, {
        stringResource(
            when (it) {
                PricingModel.FIXED -> R.string.market_editor_pricing_fixed
                PricingModel.PWYW -> R.string.market_editor_pricing_pwyw
                PricingModel.SUBSCRIPTION -> R.string.market_editor_pricing_subscription
                PricingModel.AUCTION -> R.string.market_editor_pricing_auction
            },
        )
    }, onModelChange)
    Text(stringResource(R.string.market_editor_currency), style = MaterialTheme.typography.titleSmall)
    // Currencies are labelled by their enum names.
    Choices(Currency.entries, currency, { it.name }, onCurrencyChange)
    // Auctions replace the single price with reserve and instant amounts and a choice of duration;
    // every other model shows one price field.
    if (model == PricingModel.AUCTION) {
        OutlinedTextField(reserveText, onReserveChange, label = { Text(stringResource(R.string.market_editor_reserve)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(instantText, onInstantChange, label = { Text(stringResource(R.string.market_editor_instant)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Text(stringResource(R.string.market_editor_duration), style = MaterialTheme.typography.titleSmall)
        // The duration chips come from AUCTION_DURATIONS, and each label formats the day count
        // into the days string.
        Choices(AUCTION_DURATIONS, durationDays, { stringResource(R.string.market_editor_days, it) }, onDurationChange)
    } else {
        OutlinedTextField(priceText, onPriceTextChange, label = { Text(stringResource(R.string.market_editor_price)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    }
    // Subscriptions show the interval choice as well as the price field above.
    if (model == PricingModel.SUBSCRIPTION) {
        Text(stringResource(R.string.market_editor_interval), style = MaterialTheme.typography.titleSmall)
        Choices(Interval.entries, interval, {
            // Any interval other than MONTHLY is labelled yearly.
            stringResource(if (it == Interval.MONTHLY) R.string.market_editor_interval_monthly else R.string.market_editor_interval_yearly)
        }, onIntervalChange)
    }
    // A currency missing from STRIPE_MINIMUMS gets null here, so it never shows the warning.
    val min = STRIPE_MINIMUMS[currency]
    // For auctions the reserve text is checked, and for every other model the price text; both go
    // through toMinorUnits with the chosen currency.
    val amount = toMinorUnits(if (model == PricingModel.AUCTION) reserveText else priceText, currency)
    // The range starts at 1, so an amount of 0 does not warn. With GBP, whose minimum is 30, an
    // amount of 25 minor units warns and an amount of 30 does not.
    if (min != null && amount in 1 until min) {
        Text(stringResource(R.string.market_editor_price_below_min, formatPrice(min, currency)), color = MaterialTheme.colorScheme.error)
    }
}

/**
 * Region codes paired with their label strings. The order here sets the chip order, and the first
 * entry is the default region for a new zone.
 */
private val ZONE_REGIONS = listOf(
    "gb" to R.string.market_editor_zone_country_gb,
    "us" to R.string.market_editor_zone_country_us,
    "eu" to R.string.market_editor_zone_european_union,
    "worldwide" to R.string.market_editor_zone_worldwide,
)

/**
 * Shows the current zones, each with a delete button, then a form for one more zone. The add
 * button keeps at most one zone per region, and every change goes out as a whole new list through
 * onZonesChanged.
 */
@Composable
fun ShippingZonesEditor(
    zones: List<ShippingOption>,
    currency: Currency,
    onZonesChanged: (List<ShippingOption>) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Draft fields of the add form; region starts at the first code in ZONE_REGIONS.
    var region by remember { mutableStateOf(ZONE_REGIONS.first().first) }
    var price by remember { mutableStateOf("") }
    var days by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    // Maps each region code to its label, for use by both the zone rows and the chips.
    val names = ZONE_REGIONS.associate { (code, res) -> code to stringResource(res) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (zones.isEmpty()) Text(stringResource(R.string.market_editor_zones_empty), style = MaterialTheme.typography.bodySmall)
        zones.forEachIndexed { i, zone ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A zone whose region is not in ZONE_REGIONS shows its raw code instead of a
                // label.
                Text("${names[zone.region] ?: zone.region} · ${formatPrice(zone.price, currency)}", Modifier.weight(1f))
                // Removal is by position, so when two zones share a region only the tapped one is
                // removed.
                IconButton(onClick = { onZonesChanged(zones.filterIndexed { j, _ -> j != i }) }) {
                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.market_editor_zone_delete))
                }
            }
        }
        Text(stringResource(R.string.market_editor_zone_region), style = MaterialTheme.typography.titleSmall)
        // getValue finds every code here because the chips are built from the same list as names.
        Choices(ZONE_REGIONS.map { it.first }, region, { names.getValue(it) }, { region = it })
        OutlinedTextField(price, { price = it }, label = { Text(stringResource(R.string.market_editor_zone_price)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(days, { days = it }, label = { Text(stringResource(R.string.market_editor_zone_days)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(notes, { notes = it }, label = { Text(stringResource(R.string.market_editor_zone_notes)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // Adding drops any zone with the selected region and appends the new one at the end, so
        // with zones [gb, us], adding gb gives [us, gb]. Days that do not parse as an integer
        // become 0 and notes are trimmed. The region choice is kept for the next entry.
        OutlinedButton(onClick = {
            onZonesChanged(zones.filter { it.region != region } + ShippingOption(region, toMinorUnits(price, currency), days.toIntOrNull() ?: 0, notes.trim()))
            price = ""
            days = ""
            notes = ""
        }) { Text(stringResource(R.string.market_editor_zone_add)) }
    }
}
