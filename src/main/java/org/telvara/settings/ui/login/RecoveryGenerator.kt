/*
 * Adapts viewModel.generateRecovery into a no-argument function, calling it once per invocation.
 */
package org.telvara.settings.ui.login

private class RecoveryGenerator(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() = viewModel.generateRecovery()
}
