/*
 * Adapts viewModel.registerPasskey into a (String) -> Unit function, passing the name straight
 * through.
 */
package org.telvara.settings.ui.login

private class PasskeyRegistrar(private val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(name: String) = viewModel.registerPasskey(name)
}
