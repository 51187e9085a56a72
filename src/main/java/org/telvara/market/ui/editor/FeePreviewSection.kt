/*
 * Shows a fee preview for the price given at construction, with currency and pricing taken from
 * the editor state.
 */
package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Fee preview section. */
internal class FeePreviewSection(
    private val priceMinor: Long, private val stateDelegate: State<EditUiState>,
) {

    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: ColumnScope) {
        // Reading the state value here makes the preview recompose when the state changes.
        FeePreview(
            priceMinor = priceMinor,
            currency = stateDelegate.value.currency,
            pricing = stateDelegate.value.pricing,
        )
    }

}
