/*
 * Lets the user choose the listing's delivery type, then shows the switches that fit it: pickup
 * and shipping for physical listings, download for every other type.
 */
package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.telvara.market.R
import org.telvara.market.model.ListingType

@Composable
fun ColumnScope.EditListingDeliverySection(
    viewModel: EditListingViewModel,
    state: State<EditUiState>
) {
    DeliveryTypeRadioRow(
        type = state.value.type,
        onTypeSelected = viewModel::setType,
    )

    // A Spacer with only top padding adds an 8dp vertical gap between the radio row and the
    // switches.
    Spacer(Modifier.padding(top = 8.dp))

    // Any type other than PHYSICAL takes the else branch.
    if (state.value.type == ListingType.PHYSICAL) {
        // Each switch shows its flag from state and sends changes to the matching setter, so it
        // flips only after state updates.
        SwitchRow(
            label = stringResource(R.string.market_editor_pickup),
            checked = state.value.pickup,
            onCheckedChange = viewModel::setPickup,
        )
        SwitchRow(
            label = stringResource(R.string.market_editor_shipping),
            checked = state.value.shipping,
            onCheckedChange = viewModel::setShipping,
        )
    } else {
        SwitchRow(
            label = stringResource(R.string.market_editor_download),
            checked = state.value.download,
            onCheckedChange = viewModel::setDownload,
        )
    }
}
