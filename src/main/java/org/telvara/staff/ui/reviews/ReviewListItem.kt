/*
 * Adds one row to a lazy list for each review, with a divider after each row.
 */
package org.telvara.staff.ui.reviews

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import org.telvara.staff.model.Review

internal fun LazyListScope.ReviewListItem(
    items: List<Review>,
    serverUrl: String,
    onAction: (Review, ModerationAction) -> Unit,
    onAskRemove: (Review) -> Unit,
) {
    // Keying rows by review id lets each row keep its state when reviews are inserted, removed or
    // reordered.
    items(items, key = ReviewItemKey) { review ->
        ReviewRow(
            review,
            serverUrl,
            onAction,
            onAskRemove,
        )
        HorizontalDivider()
    }
}
