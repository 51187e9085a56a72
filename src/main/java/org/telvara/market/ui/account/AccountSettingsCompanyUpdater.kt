/*
 * Forwards each String it receives to the view model's company update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsCompanyUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateCompany(value)
}
