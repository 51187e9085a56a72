/*
 * Adapts viewModel.disableTotp into a no-argument function, calling it once per invocation.
 */
package org.telvara.settings.ui.login

private class TotpDisabler(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() = viewModel.disableTotp()
}
