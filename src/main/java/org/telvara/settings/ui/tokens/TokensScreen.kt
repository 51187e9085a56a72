/*
 * Renders the token list inside SettingsPage and hosts the create, new-secret and delete dialogs.
 * The create and delete dialogs open from remembered local flags. The secret dialog follows the
 * view model's secret, so it stays up until secretShown clears it.
 */
package org.telvara.settings.ui.tokens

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
import org.telvara.settings.api.ApiToken
import org.telvara.settings.ui.FieldsDialog
import org.telvara.settings.ui.SettingsPage
import org.telvara.settings.ui.StepUpHost

@Composable
fun TokensScreen(onBack: () -> Unit, viewModel: TokensViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    // creating opens the create dialog. deleting holds the token awaiting confirmation, and is
    // null when there is none.
    val creating = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf<ApiToken?>(null) }
    val format = LocalFormat.current
    SettingsPage(stringResource(R.string.tokens_title), onBack, state.value.error) {
        item { TextButton(onClick = { creating.value = true }) { Text(stringResource(R.string.tokens_create)) } }
        // The create button is emitted before this check, so it shows on an empty list too.
        if (state.value.tokens.isEmpty()) item { Text(stringResource(R.string.tokens_empty)) }
        // Keying by id keeps each row's identity when the list is reloaded. An expires of 0 reads
        // as never.
        items(state.value.tokens, key = { it.id }) { t ->
            ListItem(
                headlineContent = { Text(t.name) },
                supportingContent = {
                    Text(
                        t.scopes.joinToString(", ") + " · " +
                            if (t.expires == 0L) stringResource(R.string.tokens_never) else stringResource(R.string.tokens_expires, format.formatDate(t.expires)),
                    )
                },
                trailingContent = {
                    TextButton(onClick = { deleting.value = t }) { Text(stringResource(org.telvara.android.R.string.common_delete)) }
                },
            )
        }
    }
    if (creating.value) {
        // Field values arrive in the order of the labels, so it[0], it[1] and it[2] are name,
        // scopes and expiry days, passed on as typed. The dialog closes at once, without waiting
        // for the request.
        FieldsDialog(
            stringResource(R.string.tokens_create_title),
            listOf(stringResource(R.string.tokens_name), stringResource(R.string.tokens_scopes), stringResource(R.string.tokens_expires_days)),
            stringResource(R.string.tokens_create_confirm),
            { viewModel.create(it[0], it[1], it[2]); creating.value = false },
            { creating.value = false },
        )
    }
    // Hosts the step-up gate that the view model's create runs through.
    StepUpHost(viewModel.stepUp, viewModel.stepUpClient)
    // Confirm and dismiss both call secretShown, which sets secret to null and so removes this
    // dialog.
    state.value.secret?.let { secret ->
        ConfirmDialog(
            title = stringResource(R.string.tokens_new_title),
            message = stringResource(R.string.tokens_new_warning) + "\n\n" + secret,
            confirmLabel = stringResource(org.telvara.android.R.string.common_close),
            onConfirm = viewModel::secretShown,
            onDismiss = viewModel::secretShown,
        )
    }
    // The token is captured at tap time, so the confirmed delete uses its id even if the list
    // changes meanwhile. deleting is cleared on either choice.
    deleting.value?.let { t ->
        ConfirmDialog(
            title = stringResource(R.string.tokens_delete_title),
            message = stringResource(R.string.tokens_delete_message, t.name),
            confirmLabel = stringResource(org.telvara.android.R.string.common_delete),
            onConfirm = { viewModel.delete(t.id); deleting.value = null },
            onDismiss = { deleting.value = null },
            destructive = true,
        )
    }
}
