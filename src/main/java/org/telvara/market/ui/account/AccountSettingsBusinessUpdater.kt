/*
 * Forwards each Boolean it receives to the view model's business flag update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsBusinessUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.updateBusiness(value)
}
