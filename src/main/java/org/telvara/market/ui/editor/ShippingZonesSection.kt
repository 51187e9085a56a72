/*
 * Shows the shipping zones editor over the zones and currency in the editor state, and hands each
 * change to a SaveZonesCallback built on the view model.
 */
package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** Shipping zones editor section. */
internal class ShippingZonesSection(
    private val viewModel: EditListingViewModel, private val stateDelegate: State<EditUiState>,
) {

    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: ColumnScope) {
        // Reuse the remembered callback while the view model instance is unchanged.
        val onZonesChanged = remember(viewModel) { SaveZonesCallback(viewModel) }
        // Both values are read from the state during composition, so a state change recomposes the
        // editor.
        ShippingZonesEditor(
            zones = stateDelegate.value.zones,
            currency = stateDelegate.value.currency,
            onZonesChanged = onZonesChanged,
        )
    }

}
