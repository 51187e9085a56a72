/*
 * Adds a footer item to the reviews list that asks for the next page and shows a spinner while
 * that page loads.
 */
package org.telvara.staff.ui.reviews

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun LazyListScope.ReviewsLoadMoreItem(
    state: ReviewsUiState,
    onLoadMore: () -> Unit,
) {
    // A lazy list composes this footer only when it comes near the viewport, so the load-more
    // request runs only once the user scrolls to the end.
    item {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(modifierSpacing),
            contentAlignment = Alignment.Center,
        ) {
            // Requests the next page whenever the number of loaded reviews changes, while there is one.
            LaunchedEffect(state.reviews.size) { if (state.hasMore) onLoadMore() }
            if (state.isLoadingMore) CircularProgressIndicator()
        }
    }
}

/**
 * Padding applied on every side of the footer.
 */
private val modifierSpacing = 16.dp
