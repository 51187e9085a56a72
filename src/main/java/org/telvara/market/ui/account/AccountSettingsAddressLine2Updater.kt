/*
 * Forwards each String it receives to the view model's address line two update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsAddressLine2Updater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateAddressLine2(value)
}
