/*
 * Forwards each String it receives to the view model's address line one update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsAddressLine1Updater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateAddressLine1(value)
}
