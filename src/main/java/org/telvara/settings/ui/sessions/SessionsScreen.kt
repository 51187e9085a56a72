/*
 * Lists the account's sessions from SessionsViewModel and lets the user revoke any session except
 * the current one after confirming. The session being revoked is held in local state. While it is
 * set, a ConfirmDialog shows; confirming calls revoke with its id and clears the state.
 */
package org.telvara.settings.ui.sessions

import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.settings.R
import org.telvara.settings.api.Session
import org.telvara.settings.ui.SettingsPage

@Composable
fun SessionsScreen(onBack: () -> Unit, viewModel: SessionsViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    // Null means no dialog; holding the Session keeps its id for the confirm callback.
    val revoking = remember { mutableStateOf<Session?>(null) }
    val format = LocalFormat.current
    SettingsPage(stringResource(R.string.sessions_title), onBack, state.value.error) {
        // An empty list shows a message, and the items call then adds nothing.
        if (state.value.sessions.isEmpty()) item { Text(stringResource(R.string.sessions_empty)) }
        // The current session shows a label instead of its address and date and has no revoke
        // button, so it cannot be revoked from this screen.
        items(state.value.sessions, key = { it.id }) { s ->
            ListItem(
                headlineContent = { Text(s.agent.ifEmpty { stringResource(R.string.sessions_unknown_agent) }) },
                supportingContent = {
                    Text(if (s.current) stringResource(R.string.sessions_current) else "${s.address} · ${format.formatDate(s.accessed)}")
                },
                trailingContent = {
                    if (!s.current) TextButton(onClick = { revoking.value = s }) { Text(stringResource(R.string.sessions_revoke)) }
                },
            )
        }
    }
    // Dismissing clears the pending session without calling the view model.
    revoking.value?.let { s ->
        ConfirmDialog(
            title = stringResource(R.string.sessions_revoke_title),
            message = stringResource(R.string.sessions_revoke_message),
            confirmLabel = stringResource(R.string.sessions_revoke),
            onConfirm = { viewModel.revoke(s.id); revoking.value = null },
            onDismiss = { revoking.value = null },
            destructive = true,
        )
    }
}
