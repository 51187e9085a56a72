/*
 * Forwards each String it receives to the view model's address name update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsAddressNameUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateAddressName(value)
}
