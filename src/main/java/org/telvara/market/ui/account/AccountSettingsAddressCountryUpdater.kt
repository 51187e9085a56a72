/*
 * Forwards each String it receives to the view model's country update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsAddressCountryUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateAddressCountry(value)
}
