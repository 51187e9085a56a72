/*
 * Hosts the snackbars that InvitationEventCollector shows, provided both share one
 * SnackbarHostState.
 */
package org.telvara.people.ui.invitations

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun InvitationsSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    SnackbarHost(hostState = snackbarHostState)
}
