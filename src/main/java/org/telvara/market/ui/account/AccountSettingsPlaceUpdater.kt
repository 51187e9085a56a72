/*
 * Forwards each PlaceData it receives, unchanged, to the view model's updatePlace.
 */
package org.telvara.market.ui.account

import org.telvara.android.model.PlaceData

internal class AccountSettingsPlaceUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (PlaceData) -> Unit {
    override fun invoke(value: PlaceData) = viewModel.updatePlace(value)
}
