/*
 * Zero-argument action that asks the paired view model to make the paired account's id the AI
 * default.
 */
package org.telvara.settings.ui.accounts

import org.telvara.settings.api.ConnectedAccount

@JvmInline
internal value class SetAiDefaultAction(private val pair: Pair<ConnectedAccountsViewModel, ConnectedAccount>) :
    () -> Unit {
    override fun invoke() {
        val (vm, account) = pair
        vm.setAiDefault(account.id)
    }
}
