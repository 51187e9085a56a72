/*
 * One-argument action that forwards the received Boolean, with the paired account's id, to the
 * view model's toggleNotifyDefault.
 */
package org.telvara.settings.ui.accounts

import org.telvara.settings.api.ConnectedAccount

@JvmInline
internal value class ToggleNotifyDefaultAction(private val pair: Pair<ConnectedAccountsViewModel, ConnectedAccount>) :
    (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        val (vm, account) = pair
        vm.toggleNotifyDefault(account.id, value)
    }
}
