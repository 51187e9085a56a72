/*
 * Click action that stores its redirect in the shared pending-delete state, replacing whatever was
 * pending.
 */
package org.telvara.wikis.ui.redirects

import androidx.compose.runtime.MutableState
import org.telvara.wikis.model.Redirect

internal class PendingDeleteAction(
    private val redirect: Redirect,
    private val pendingDelete: MutableState<Redirect?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = redirect
    }
}
