package org.telvara.settings.ui.interests

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.settings.api.Interest

/**
 * One interest row inside the interests LazyColumn, with its weight-change and remove
 * callbacks remembered per view model and interest.
 */
class InterestItemContent(
    private val items: List<Interest>,
    private val viewModel: InterestsViewModel,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must lie within items, otherwise this throws IndexOutOfBoundsException.
        val interest = items[index]
        // Callbacks are rebuilt when viewModel or interest changes, so each captures the current
        // interest's qid.
        InterestRow(
            interest = interest,
            onWeightChange = remember(viewModel, interest) {
                { weight: Int -> viewModel.setWeight(interest.qid, weight) }
            },
            onRemove = remember(viewModel, interest) { { viewModel.remove(interest.qid) } },
        )
    }
}
