package org.telvara.settings.ui.replication

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

private class ReplicationEventCollector(
    private val snackbar: SnackbarHostState,
    private val copiedOk: String,
    private val copiedErr: String,
    private val onLeft: () -> Unit,
) : FlowCollector<ReplicationEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so the next event waits until the
     * current one is gone.
     */
    override suspend fun emit(value: ReplicationEvent) {
        when (value) {
            is ReplicationEvent.Copied ->
                snackbar.showSnackbar(if (value.success) copiedOk else copiedErr)
            is ReplicationEvent.Left -> onLeft()
        }
    }
}
