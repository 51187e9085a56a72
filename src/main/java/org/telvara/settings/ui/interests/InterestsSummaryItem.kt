/*
 * Feeds the summary, its regenerating flag and a regenerate callback to SummaryCard as one list
 * item.
 */
package org.telvara.settings.ui.interests

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** Summary card with regenerate-in-progress wiring, emitted as a single LazyColumn item. */
internal class InterestsSummaryItem(
    private val viewModel: InterestsViewModel,
    private val state: State<InterestsUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The regenerate reference is remembered per view model, so the card gets a stable
        // callback across state-driven recompositions.
        SummaryCard(
            summary = state.value.summary,
            isRegenerating = state.value.isRegeneratingSummary,
            onRegenerate = remember(viewModel) { viewModel::regenerateSummary },
        )
    }
}
