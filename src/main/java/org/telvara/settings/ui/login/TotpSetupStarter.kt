/*
 * Adapts viewModel.beginTotpSetup into a no-argument function, calling it once per invocation.
 */
package org.telvara.settings.ui.login

private class TotpSetupStarter(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() = viewModel.beginTotpSetup()
}
