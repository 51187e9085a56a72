/*
 * A no-argument action that calls the view model's save on each invocation.
 */
package org.telvara.market.ui.account

internal class AccountSettingsSaveAction(
    private val viewModel: AccountSettingsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.save()
}
