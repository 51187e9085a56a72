/*
 * Draws a listing's detail page as a single scrolling column from the values and callbacks handed
 * in; it holds no state of its own. Sections appear only when they have data. The action row
 * depends on the viewer: the seller gets edit and relist, a signed-in buyer gets buy, save,
 * message and report, and a signed-out viewer gets none.
 */
package org.telvara.market.ui.listing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import dagger.hilt.android.EntryPointAccessors
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.market.R
import org.telvara.market.api.ListingDetail
import org.telvara.market.lib.PhotoUrlEntryPoint
import org.telvara.market.lib.formatPrice
import org.telvara.market.lib.photoUrl
import org.telvara.market.model.Asset
import org.telvara.market.model.Auction
import org.telvara.market.model.AuditEvent
import org.telvara.market.model.Bid
import org.telvara.market.model.Listing
import org.telvara.market.model.ListingStatus
import org.telvara.market.model.Photo
import org.telvara.market.model.PricingModel
import org.telvara.market.model.Review
import org.telvara.market.model.Seller
import org.telvara.market.ui.components.AuditTimeline
import org.telvara.market.ui.components.RatingStars

/**
 * A section heading with a small top gap that separates it from the section above.
 */
@Composable
private fun Heading(res: Int) {
    Text(stringResource(res), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
}

/** A listing's page: photos, price and actions, description, auction and bids, assets, seller, reviews, tags, history. */
@Composable
fun ListingDetailContent(
    listing: Listing,
    detail: ListingDetail,
    photos: List<Photo>,
    seller: Seller,
    sellerName: String,
    sellerStars: Float,
    sellerReviewCount: Int,
    sellerSales: Int,
    sellerVerified: Boolean,
    auction: Auction?,
    bids: List<Bid>,
    assets: List<Asset>,
    audit: List<AuditEvent>,
    sellerReviews: List<Review>,
    isSeller: Boolean,
    isSaved: Boolean,
    isReported: Boolean,
    auditExpanded: Boolean,
    onToggleAudit: () -> Unit,
    onOpenLightbox: (Int) -> Unit,
    onOpenProfile: () -> Unit,
    onOpenTag: (String) -> Unit,
    onToggleSave: () -> Unit,
    onOpenReport: () -> Unit,
    onMessageSeller: () -> Unit,
    onBuyOrSubscribe: () -> Unit,
    onEdit: () -> Unit,
    onRelist: () -> Unit,
    onDownloadAsset: (Asset) -> Unit,
    currentUserId: String?,
) {
    // The context is used only to reach the Hilt entry point for the photo server address.
    val context = LocalContext.current
    // A locale-aware formatter, used here for the auction end time.
    val format = LocalFormat.current
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The photo strip and its server lookup are skipped entirely when there are no photos.
        if (photos.isNotEmpty()) {
            // The server address is read synchronously on each composition. With no address it
            // becomes an empty string, and photoUrl builds the URL from that.
            val server = EntryPointAccessors.fromApplication(context, PhotoUrlEntryPoint::class.java).sessionManager().serverUrlNow().orEmpty()
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The row index goes to onOpenLightbox, so the full-size view can open on the
                // tapped photo.
                itemsIndexed(photos) { i, photo ->
                    AsyncImage(
                        photoUrl(server, photo.id),
                        contentDescription = stringResource(R.string.market_listing_photo),
                        modifier = Modifier.size(160.dp).background(MaterialTheme.colorScheme.surfaceVariant).clickable { onOpenLightbox(i) },
                    )
                }
            }
        }
        Text(listing.title, style = MaterialTheme.typography.headlineSmall)
        // An auction with a high bid above 0 shows that bid. In every other case, including a high
        // of 0 or no auction at all, the listing price shows.
        Text(formatPrice(auction?.high?.takeIf { it > 0 } ?: listing.price, listing.currency), style = MaterialTheme.typography.titleLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // isSeller is checked first, so a seller never sees the buyer actions on their own
            // listing.
            if (isSeller) {
                Button(onClick = onEdit) { Text(stringResource(R.string.market_listing_detail_edit)) }
                // Relist is offered only for expired or sold listings.
                if (listing.status == ListingStatus.EXPIRED || listing.status == ListingStatus.SOLD) {
                    OutlinedButton(onClick = onRelist) { Text(stringResource(R.string.market_listing_detail_relist)) }
                }
            } else if (currentUserId != null) {
                // The main button's label follows the pricing model, and every model other than
                // subscription and auction reads as buy.
                Button(onClick = onBuyOrSubscribe) {
                    Text(
                        stringResource(
                            when (listing.pricing) {
                                PricingModel.SUBSCRIPTION -> R.string.market_listing_detail_subscribe
                                PricingModel.AUCTION -> R.string.market_listing_detail_place_bid
                                else -> R.string.market_listing_detail_buy
                            },
                        ),
                    )
                }
                OutlinedButton(onClick = onToggleSave) {
                    Text(stringResource(if (isSaved) R.string.market_listing_detail_unsave else R.string.market_listing_detail_save))
                }
                OutlinedButton(onClick = onMessageSeller) { Text(stringResource(R.string.market_listing_detail_message_seller)) }
                // Once the listing is reported, the button stays visible but is disabled and shows
                // a different label.
                TextButton(onClick = onOpenReport, enabled = !isReported) {
                    Text(stringResource(if (isReported) R.string.market_listing_detail_already_reported else R.string.market_listing_detail_report))
                }
            }
        }
        if (listing.description.isNotBlank()) {
            Heading(R.string.market_listing_detail_description_heading)
            Text(listing.description)
        }
        // The bid section appears whenever an auction exists, even with no bids. Bids are listed
        // in the order given, each with its bidder and its amount in the listing's currency.
        if (auction != null) {
            Heading(R.string.market_listing_detail_bids_heading)
            Text(stringResource(R.string.market_bid_ends_in, formatTimestamp(format, auction.ends)))
            if (bids.isEmpty()) Text(stringResource(R.string.market_bid_dialog_no_bids_yet))
            bids.forEach { Text("${it.bidderName} · ${formatPrice(it.amount, listing.currency)}") }
        }
        if (assets.isNotEmpty()) {
            Heading(R.string.market_listing_detail_assets_heading)
            assets.forEach { asset ->
                TextButton(onClick = { onDownloadAsset(asset) }) {
                    // Assets without a filename show a label built from the id.
                    Text(stringResource(R.string.market_asset_download) + ": " + asset.filename.ifBlank { "Asset #${asset.id}" })
                }
            }
        }
        if (listing.location.isNotBlank()) {
            Heading(R.string.market_listing_detail_location_heading)
            // Takes the text between the name key's opening quote and the next double quote, so
            // {"name":"Leeds"} shows Leeds. Text without that key passes whole through
            // substringAfter and is cut at its first quote, so plain Leeds stays Leeds.
            Text(listing.location.substringAfter("\"name\":\"").substringBefore('"'))
        }
        HorizontalDivider()
        Heading(R.string.market_listing_detail_seller_heading)
        // The whole name row opens the seller's profile.
        Row(Modifier.clickable(onClick = onOpenProfile), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(sellerName, style = MaterialTheme.typography.titleSmall)
            if (sellerVerified) Text(stringResource(R.string.market_listing_detail_verified), color = MaterialTheme.colorScheme.primary)
        }
        // The seller's rating with its review count; the per-review stars below hide the count.
        RatingStars(sellerStars, reviewCount = sellerReviewCount)
        Text(stringResource(R.string.market_listing_detail_sales_count, sellerSales))
        if (sellerReviews.isNotEmpty()) {
            Heading(R.string.market_listing_detail_seller_reviews_heading)
            sellerReviews.forEach { review ->
                Column {
                    RatingStars(review.rating.toFloat(), showCount = false)
                    Text("${review.reviewerName}: ${review.text}")
                    // A seller's reply appears only when it is not blank.
                    if (review.response.isNotBlank()) Text(stringResource(R.string.market_listing_detail_seller_response, review.response))
                }
            }
        }
        if (listing.tags.isNotEmpty()) {
            Heading(R.string.market_listing_detail_tags_heading)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each tag chip reports its tag, so the caller can open a filtered view.
                listing.tags.forEach { tag -> AssistChip(onClick = { onOpenTag(tag) }, label = { Text(tag) }) }
            }
        }
        // The history toggle shows only when there are events, and the timeline is drawn only
        // while auditExpanded is true; the flag itself lives with the caller.
        if (audit.isNotEmpty()) {
            TextButton(onClick = onToggleAudit) {
                Text(stringResource(if (auditExpanded) R.string.market_listing_detail_audit_hide else R.string.market_listing_detail_audit_show))
            }
            if (auditExpanded) AuditTimeline(audit)
        }
        // An empty box that adds space at the end of the scroll.
        Box(Modifier.padding(bottom = 24.dp))
    }
}
