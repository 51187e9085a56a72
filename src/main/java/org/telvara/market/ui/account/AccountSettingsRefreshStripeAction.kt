/*
 * A no-argument action that calls the view model's refreshStripe on each invocation.
 */
package org.telvara.market.ui.account

internal class AccountSettingsRefreshStripeAction(
    private val viewModel: AccountSettingsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refreshStripe()
}
