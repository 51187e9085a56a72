/*
 * Forwards each String it receives to the view model's updateVat.
 */
package org.telvara.market.ui.account

internal class AccountSettingsVatUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateVat(value)
}
