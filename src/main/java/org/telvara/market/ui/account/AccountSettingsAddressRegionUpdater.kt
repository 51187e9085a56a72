/*
 * Forwards each String it receives to the view model's region update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsAddressRegionUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateAddressRegion(value)
}
