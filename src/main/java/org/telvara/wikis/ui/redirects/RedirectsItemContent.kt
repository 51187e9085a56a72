/*
 * Renders the redirect row at a given index, followed by a divider. Its delete click marks that
 * redirect as pending.
 */
package org.telvara.wikis.ui.redirects

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.telvara.wikis.model.Redirect

class RedirectsItemContent(
    private val items: List<Redirect>,
    private val pendingDelete: MutableState<Redirect?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is outside items, so the list's item count must match this list.
        val redirect: Redirect = items[index]
        val onDelete: () -> Unit = remember(redirect) { PendingDeleteAction(redirect, pendingDelete) }
        RedirectRow(redirect, onDelete)
        HorizontalDivider()
    }
}
