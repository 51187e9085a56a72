/*
 * Like the save action, each invocation calls the view model's save.
 */
package org.telvara.market.ui.account

internal class AccountSettingsSaveButtonAction(
    private val viewModel: AccountSettingsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.save()
}
