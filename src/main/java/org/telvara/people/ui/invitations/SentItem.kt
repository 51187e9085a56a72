package org.telvara.people.ui.invitations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.people.model.Friend

private class SentItem(
    private val items: List<Friend>,
    private val serverUrl: String,
                      private val onCancel: (Friend) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val f = items[index]
        SentRow(
            f = f,
            serverUrl = serverUrl,
            onCancel = { onCancel(f) },
        )
    }
}
