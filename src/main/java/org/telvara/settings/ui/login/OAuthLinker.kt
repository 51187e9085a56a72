/*
 * Adapts viewModel.linkOAuth into a (String) -> Unit function, passing the provider straight
 * through.
 */
package org.telvara.settings.ui.login

private class OAuthLinker(private val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(provider: String) = viewModel.linkOAuth(provider)
}
