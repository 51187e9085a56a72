/*
 * Forwards each String it receives to the view model's postcode update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsAddressPostcodeUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateAddressPostcode(value)
}
