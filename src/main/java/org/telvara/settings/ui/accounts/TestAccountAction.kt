/*
 * Zero-argument action that passes the paired account's id to the paired view model's test call.
 */
package org.telvara.settings.ui.accounts

import org.telvara.settings.api.ConnectedAccount

@JvmInline
internal value class TestAccountAction(private val pair: Pair<ConnectedAccountsViewModel, ConnectedAccount>) :
    () -> Unit {
    override fun invoke() {
        val (vm, account) = pair
        vm.test(account.id)
    }
}
