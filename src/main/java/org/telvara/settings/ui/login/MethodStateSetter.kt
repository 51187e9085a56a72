/*
 * Adapts viewModel.setMethodState into a (String, String) -> Unit function, forwarding method and
 * state unchanged.
 */
package org.telvara.settings.ui.login

private class MethodStateSetter(private val viewModel: LoginViewModel) : (String, String) -> Unit {
    override fun invoke(method: String, state: String) = viewModel.setMethodState(method, state)
}
