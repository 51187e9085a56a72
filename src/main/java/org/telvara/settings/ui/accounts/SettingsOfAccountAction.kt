/*
 * Zero-argument action that writes the paired account into the paired state, marking it as the
 * account whose settings are shown.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.runtime.MutableState
import org.telvara.settings.api.ConnectedAccount

@JvmInline
internal value class SettingsOfAccountAction(private val pair: Pair<ConnectedAccount, MutableState<ConnectedAccount?>>) :
    () -> Unit {
    override fun invoke() {
        val (account, settingsOf) = pair
        settingsOf.value = account
    }
}
