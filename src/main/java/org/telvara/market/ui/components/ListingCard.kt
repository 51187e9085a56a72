/*
 * Draws the listing cards and status badges that the market screens share. ListingCard shows the
 * listing's photo over a tinted box, an optional bookmark toggle in its corner, then title, price
 * and category. Tapping the card or the toggle hands the same listing back to the caller. The
 * photo URL is built from the server address, taken from the session manager through a Hilt entry
 * point.
 */
package org.telvara.market.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import dagger.hilt.android.EntryPointAccessors
import org.telvara.market.R
import org.telvara.market.lib.PhotoUrlEntryPoint
import org.telvara.market.lib.formatPrice
import org.telvara.market.lib.photoUrl
import org.telvara.market.model.Listing

/** A listing in a grid: its photo, title, price and category; [onSave] adds a save toggle. */
@Composable
fun ListingCard(
    listing: Listing,
    categoryName: String? = null,
    onClick: (Listing) -> Unit,
    onSave: ((Listing) -> Unit)? = null,
) {
    val context = LocalContext.current
    // The whole card is clickable and passes back the listing object it was drawn with.
    Card(modifier = Modifier.fillMaxWidth().clickable { onClick(listing) }) {
        // The photo box is 1.3 times as wide as it is high, so 178dp wide gives about 137dp high.
        // It shows the surface colour when there is no photo.
        Box(Modifier.fillMaxWidth().aspectRatio(1.3f).background(MaterialTheme.colorScheme.surfaceVariant)) {
            val photo = listing.photo?.id
            // A null or blank photo id draws no image.
            if (!photo.isNullOrBlank()) {
                // The server address is read through the entry point on each composition. With
                // none, an empty address is passed to photoUrl.
                val server = EntryPointAccessors.fromApplication(context, PhotoUrlEntryPoint::class.java).sessionManager().serverUrlNow().orEmpty()
                AsyncImage(photoUrl(server, photo), contentDescription = stringResource(R.string.market_listing_photo), modifier = Modifier.fillMaxWidth())
            }
            // The save toggle appears only when the caller passes onSave. Its icon and label
            // follow listing.saved.
            if (onSave != null) {
                Surface(Modifier.align(Alignment.TopEnd).padding(4.dp), shape = MaterialTheme.shapes.small) {
                    IconButton(onClick = { onSave(listing) }) {
                        Icon(
                            if (listing.saved) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                            contentDescription = stringResource(if (listing.saved) R.string.market_listing_unsave else R.string.market_listing_save),
                        )
                    }
                }
            }
        }
        Column(Modifier.padding(8.dp)) {
            // Titles are cut to two lines with an ellipsis.
            Text(listing.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(formatPrice(listing.price, listing.currency), style = MaterialTheme.typography.bodyMedium)
            // The category line is left out when no name is given.
            categoryName?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}

/** A small label for a status wire name ("active", "sold"…). */
@Composable
fun StatusBadge(status: String) {
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, shape = MaterialTheme.shapes.small) {
        // Only the first character is title-cased, so sold shows as Sold and an empty status stays
        // empty.
        Text(status.replaceFirstChar { it.titlecase() }, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall)
    }
}
