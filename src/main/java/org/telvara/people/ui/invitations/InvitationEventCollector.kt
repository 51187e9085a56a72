/*
 * Turns each InvitationsEvent into snackbar text and shows it through the shared
 * SnackbarHostState. Because showSnackbar suspends until that snackbar is dismissed, events reach
 * the screen one at a time.
 */
package org.telvara.people.ui.invitations

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class InvitationEventCollector(
    private val acceptedFmt: String,
    private val declinedFmt: String,
    private val cancelledFmt: String,
    private val policyFmt: String,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<InvitationsEvent> {
    override suspend fun emit(event: InvitationsEvent) {
        // Accepted, Declined and Cancelled fill their format with event.name: "%s accepted" with
        // name "X" gives "X accepted". PolicyUpdated uses policyFmt unformatted.
        val msg = when (event) {
            is InvitationsEvent.Accepted -> String.format(acceptedFmt, event.name)
            is InvitationsEvent.Declined -> String.format(declinedFmt, event.name)
            is InvitationsEvent.Cancelled -> String.format(cancelledFmt, event.name)
            is InvitationsEvent.PolicyUpdated -> policyFmt
        }
        snackbarHostState.showSnackbar(msg)
    }
}
