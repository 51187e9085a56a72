package org.telvara.people.ui.invitations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.people.model.Friend

private class ReceivedItem(
    private val items: List<Friend>,
    private val serverUrl: String,
                          private val onAccept: (Friend) -> Unit,
                          private val onDecline: (Friend) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val f = items[index]
        ReceivedRow(
            f = f,
            serverUrl = serverUrl,
            onAccept = { onAccept(f) },
            onDecline = { onDecline(f) },
        )
    }
}
