/*
 * Turns each replication event collected from a flow into a snackbar message. For each event kind
 * it picks the success or failure string from the event's success flag, then shows that message on
 * the supplied snackbar host. All strings are passed in through the constructor.
 */
package org.telvara.settings.ui.systemreplication

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class EventSnackbarCollector(
    private val joinApprovedOk: String,
    private val joinApprovedErr: String,
    private val joinDeniedOk: String,
    private val joinDeniedErr: String,
    private val pairRemovedOk: String,
    private val pairRemovedErr: String,
    private val peerCopiedOk: String,
    private val peerCopiedErr: String,
    private val addressCopiedOk: String,
    private val snackbar: SnackbarHostState,
) : FlowCollector<SystemReplicationEvent> {

    override suspend fun emit(value: SystemReplicationEvent) {
        // The when is used as a value and has no else branch, so a new event type needs a branch
        // here before the code compiles.
        val message = when (value) {
            is SystemReplicationEvent.JoinApproved ->
                if (value.success) joinApprovedOk else joinApprovedErr
            is SystemReplicationEvent.JoinDenied ->
                if (value.success) joinDeniedOk else joinDeniedErr
            is SystemReplicationEvent.PairRemoved ->
                if (value.success) pairRemovedOk else pairRemovedErr
            is SystemReplicationEvent.PeerCopied ->
                if (value.success) peerCopiedOk else peerCopiedErr
            // A failed address copy reuses the peer copy error message.
            is SystemReplicationEvent.AddressCopied ->
                if (value.success) addressCopiedOk else peerCopiedErr
        }
        // showSnackbar suspends until the snackbar is dismissed, so the next emitted event waits
        // until this message is gone.
        snackbar.showSnackbar(message)
    }
}
