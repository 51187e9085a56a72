/*
 * Shows the body of a sale card as one row: an optional thumbnail loaded from the server, then a
 * column of text about the order. The instance only holds the listing, server base URL, order and
 * formatter it was built with, and reads them on every recomposition. Content is an extension on
 * ColumnScope, so it can only be called inside a Column. All timestamps go through
 * formatRelativeTime with the same Format, and each date line appears only when its value is
 * positive.
 */
package org.telvara.market.ui.selling

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.formatRelativeTime
import org.telvara.market.R
import org.telvara.market.model.Listing
import org.telvara.market.model.Order
import org.telvara.market.ui.components.StatusBadge

/** Card content of a sale: thumbnail, title, status, buyer, order id and timestamps. */
internal class SaleDetailBodyCardContent(
    private val listing: Listing,
    private val serverUrl: String,
    private val order: Order,
    private val format: Format,
) {

  /**
   * Needs a ColumnScope receiver, so the caller invokes it from within its own Column block.
   */
  @Composable
  fun ColumnScope.Content() {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      val photoId = listing.photo?.id
      // A null, empty or whitespace-only photo id skips the image, and the text column then takes
      // the full row width.
      if (!photoId.isNullOrBlank()) {
        // Loads asynchronously with a crossfade and crops to fill a 72dp square; the null content
        // description leaves the image out of accessibility announcements.
        AsyncImage(
            model =
                ImageRequest.Builder(LocalContext.current)
                    .data("$serverUrl/market/-/photo/$photoId/thumbnail")
                    .crossfade(true)
                    .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(72.dp),
        )
      }
      // Weight 1f gives the text column whatever width is left after the thumbnail and the 12dp
      // gap.
      Column(Modifier.weight(1f)) {
        // Falls back to the order title when the listing title is blank, then to an empty string
        // when that is null; long titles are cut at two lines with an ellipsis.
        Text(
            listing.title.ifBlank { order.title ?: "" },
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.size(4.dp))
        // The badge gets the status name in lower case, so a name such as SHIPPED shows as
        // "shipped"; a null status shows no badge.
        order.status?.let { StatusBadge(it.name.lowercase()) }
        Spacer(Modifier.size(4.dp))
        // A null buyer name still shows the label followed by ": ".
        Text(
            stringResource(R.string.market_sale_buyer_label) + ": " + (order.buyerName ?: ""),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            stringResource(R.string.market_sale_order_id_label) + ": #${order.id}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Zero or negative means not set, so the line is left out.
        if (order.created > 0) {
          Text(
              stringResource(R.string.market_sale_ordered_label) +
                  ": " +
                  formatRelativeTime(format, order.created),
              style = MaterialTheme.typography.bodySmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
        }
        // Shipped and completed follow the same rule, so a new order shows only its ordered line.
        if (order.shipped > 0) {
          Text(
              stringResource(R.string.market_sale_shipped_label) +
                  ": " +
                  formatRelativeTime(format, order.shipped),
              style = MaterialTheme.typography.bodySmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
        }
        if (order.completed > 0) {
          Text(
              stringResource(R.string.market_sale_completed_label) +
                  ": " +
                  formatRelativeTime(format, order.completed),
              style = MaterialTheme.typography.bodySmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
        }
      }
    }
  }
}
