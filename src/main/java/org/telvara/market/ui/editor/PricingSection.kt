/*
 * Passes every pricing field of the edit state to PricingModelSelector and wires each of its seven
 * change callbacks to the matching view model setter. The selector therefore shows only what
 * EditUiState holds and reports every edit back to the view model.
 */
package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.PricingSection(
    viewModel: EditListingViewModel,
    state: State<EditUiState>,
) {
    // Reading state.value here makes this section recompose when the state changes. Each
    // remembered setter stays the same instance until viewModel changes.
    PricingModelSelector(
        model = state.value.pricing,
        currency = state.value.currency,
        priceText = state.value.priceText,
        interval = state.value.interval,
        durationDays = state.value.durationDays,
        reserveText = state.value.reserveText,
        instantText = state.value.instantText,
        onModelChange = remember(viewModel) { viewModel::setPricing },
        onCurrencyChange = remember(viewModel) { viewModel::setCurrency },
        onPriceTextChange = remember(viewModel) { viewModel::setPriceText },
        onIntervalChange = remember(viewModel) { viewModel::setInterval },
        onDurationChange = remember(viewModel) { viewModel::setDurationDays },
        onReserveChange = remember(viewModel) { viewModel::setReserveText },
        onInstantChange = remember(viewModel) { viewModel::setInstantText },
    )
}
