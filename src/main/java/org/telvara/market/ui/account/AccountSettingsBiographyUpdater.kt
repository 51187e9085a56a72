/*
 * Forwards each String it receives to the view model's biography update.
 */
package org.telvara.market.ui.account

internal class AccountSettingsBiographyUpdater(
    private val viewModel: AccountSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updateBiography(value)
}
