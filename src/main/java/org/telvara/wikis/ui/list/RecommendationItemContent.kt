/*
 * Draws the recommendation at index as a SubscribableRow, passing its blurb and a busy flag that
 * is true when its id equals state.subscribingId.
 */
package org.telvara.wikis.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.wikis.model.Recommendation

@Composable
internal fun LazyItemScope.RecommendationItemContent(
    items: List<Recommendation>,
    state: WikiListUiState,
    onSubscribeRecommendation: (Recommendation) -> Unit,
    index: Int,
) {
    // index must lie within items, otherwise get throws.
    val recommendation = items.get(index)
    val name = recommendation.name
    val blurb = recommendation.blurb
    // A blank blurb, for example "" or "  ", becomes null, so the row receives no blurb instead of
    // empty text.
    val blurbText = if (blurb.isBlank()) null else blurb
    val isSubscribing = state.subscribingId == recommendation.id
    // The lambda is rebuilt only when the callback or the recommendation changes.
    val onSubscribe = remember(onSubscribeRecommendation, recommendation) {
        { onSubscribeRecommendation(recommendation) }
    }

    SubscribableRow(
        name = name,
        blurb = blurbText,
        isSubscribing = isSubscribing,
        onSubscribe = onSubscribe,
    )
}
