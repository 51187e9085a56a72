/*
 * Forwards each String it receives to the view model's city update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsAddressCityUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateAddressCity(value)
}
