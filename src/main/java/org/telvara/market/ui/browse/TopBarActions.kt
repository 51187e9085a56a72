/*
 * Shows a single filter icon button in the top bar that asks the view model to open its filter
 * sheet with no filter argument.
 */
package org.telvara.market.ui.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Top bar actions: a button that opens the filter sheet.
 */
class TopBarActions(private val viewModel: HomeViewModel) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") topBar: RowScope) {
        // Remembered per view model so the button keeps a stable click handler.
        val openSheet = remember(viewModel) {
            { viewModel.openFilterSheet(); Unit }
        }
        IconButton(
            onClick = openSheet,
            content = ComposableSingletons_HomeScreenKt.filterIcon,
        )
    }
}
