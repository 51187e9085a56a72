/*
 * Adapts viewModel.renamePasskey into a (String, String) -> Unit function, keeping old name first,
 * new second.
 */
package org.telvara.settings.ui.login

private class PasskeyRenamer(private val viewModel: LoginViewModel) : (String, String) -> Unit {
    override fun invoke(oldName: String, newName: String) = viewModel.renamePasskey(oldName, newName)
}
