/*
 * Zero-argument action that marks the paired account as the one being deleted by writing it into
 * the paired state.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.runtime.MutableState
import org.telvara.settings.api.ConnectedAccount

@JvmInline
internal value class DeletingAccountAction(private val pair: Pair<ConnectedAccount, MutableState<ConnectedAccount?>>) :
    () -> Unit {
    override fun invoke() {
        val (account, deleting) = pair
        deleting.value = account
    }
}
