package org.telvara.settings.ui.replication

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * List item for leaving the server, with a 16dp gap below the leave control.
 */
private class LeaveItem(
    private val viewModel: ReplicationViewModel,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        it: LazyItemScope,
    ) {
        LeaveThisServer(onLeave = { viewModel.leave() })
        Spacer(Modifier.height(16.dp))
    }
}
