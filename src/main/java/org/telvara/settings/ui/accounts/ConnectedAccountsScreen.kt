/*
 * Lists connected accounts and layers dialogs over the list for adding, verifying, editing
 * settings and removing them. Each dialog opens when a remembered holder is set and closes when it
 * is cleared. ConnectedAccountsScreenBody receives those holders along with the state and the view
 * model. Adding takes two steps: the provider picker sets provider, which opens a FieldsDialog for
 * that provider's fields. Messages from the view model are collected into snack, and the dialogs'
 * changes go through ConnectedAccountsViewModel.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.settings.R
import org.telvara.settings.api.AccountProvider
import org.telvara.settings.api.ConnectedAccount
import org.telvara.settings.ui.FieldsDialog

@Composable
internal fun AddAccountLabel() = Text(stringResource(R.string.accounts_add))

@Composable
internal fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(org.telvara.android.R.string.common_back))

@Composable
internal fun LazyItemScope.AddAccountItem(onClick: () -> Unit) {
    TextButton(onClick = onClick) { AddAccountLabel() }
}

@Composable
internal fun EmptyAccountsLabel() = Text(stringResource(R.string.accounts_empty))

@Composable
internal fun SnackBanner(message: String, onDismiss: () -> Unit) {
    // Filling the space and aligning to the bottom centre keeps the snackbar at the foot of
    // whatever area holds it.
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
        Snackbar(action = { TextButton(onClick = onDismiss) { Text(stringResource(org.telvara.android.R.string.common_close)) } }) { Text(message) }
    }
}

/** An account: its name and state, a switch for sending notifications to it, and its actions. */
@Composable
internal fun AccountRow(
    account: ConnectedAccount,
    providers: List<AccountProvider>,
    onVerify: () -> Unit,
    onEdit: () -> Unit,
    onReconnect: () -> Unit,
    onDisconnect: () -> Unit,
    onSaveSettings: (Map<String, String>) -> Unit,
    onRemoveAccountFeature: () -> Unit,
    onTest: () -> Unit,
    onSetAiDefault: () -> Unit,
    onToggleNotify: (Boolean) -> Unit,
) {
    val menu = remember { mutableStateOf(false) }
    // An account whose type has no provider shows its raw type; for example, type "ai" with no
    // "ai" provider reads "ai".
    val label = providers.firstOrNull { it.type == account.type }?.label ?: account.type
    // "expired" and any unknown status fall to the connected text, and expired accounts also get
    // the reconnect button below.
    val status = when (account.status) {
        "pending" -> stringResource(R.string.accounts_status_pending)
        "verified" -> stringResource(R.string.accounts_status_verified)
        else -> stringResource(R.string.accounts_status_connected)
    }
    // An empty name falls back to the identifier.
    ListItem(
        headlineContent = { Text(account.name.ifEmpty { account.identifier }) },
        supportingContent = {
            Column {
                Text("$label · $status")
                // The chip appears only when default is "ai", and tapping it calls
                // onRemoveAccountFeature.
                if (account.default == "ai") {
                    InputChip(
                        true, onRemoveAccountFeature, { Text(stringResource(R.string.accounts_default_for_ai)) },
                        trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
                    )
                }
                if (account.status == "expired") TextButton(onClick = onReconnect) { Text(stringResource(R.string.accounts_reconnect)) }
            }
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The switch shows account.notify and passes the new value out. It moves only when
                // the account it was built from changes.
                Switch(account.notify, onToggleNotify)
                IconButton(onClick = { menu.value = true }) { Icon(Icons.Default.MoreVert, contentDescription = account.name) }
                DropdownMenu(menu.value, { menu.value = false }) {
                    // The menu gets whether the account is pending, whether its type is "ai", the
                    // callbacks, and the menu flag itself.
                    AccountRowMenuContent(
                        account.status == "pending", onVerify, onTest, onEdit, account.type == "ai", account,
                        onSetAiDefault, onDisconnect, menu,
                    )
                }
            }
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConnectedAccountsScreen(onBack: () -> Unit, viewModel: ConnectedAccountsViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    val adding = remember { mutableStateOf(false) }
    val provider = remember { mutableStateOf<AccountProvider?>(null) }
    val verifying = remember { mutableStateOf<ConnectedAccount?>(null) }
    val settingsOf = remember { mutableStateOf<ConnectedAccount?>(null) }
    val deleting = remember { mutableStateOf<ConnectedAccount?>(null) }
    val snack = remember { mutableStateOf<String?>(null) }
    // Keyed on the view model, so collection runs once for it and restarts only if a different one
    // is supplied.
    LaunchedEffect(viewModel) { collectToasts(viewModel, snack) }
    // The body gets the same holders that the dialogs below read, so it can open those dialogs by
    // setting them.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.accounts_title)) }, navigationIcon = { ConnectedAccountsBackButton(onBack) }) },
        content = ConnectedAccountsScreenBody(state, viewModel, adding, verifying, settingsOf, deleting, snack),
    )
    // Picking a provider closes this picker and opens that provider's fields dialog. There is no
    // confirm button, so the picker closes only by dismissal.
    if (adding.value) {
        AlertDialog(
            onDismissRequest = { adding.value = false },
            title = { Text(stringResource(R.string.accounts_add_title)) },
            text = {
                Column {
                    state.value.providers.forEach { p ->
                        TextButton(onClick = { provider.value = p; adding.value = false }, Modifier.fillMaxWidth()) { Text(p.label) }
                    }
                }
            },
            confirmButton = {},
        )
    }
    // Pairs field keys with the entered values in order; for example, fields ["name", "api_key"]
    // and values ["Work", "k1"] give {name=Work, api_key=k1}.
    provider.value?.let { p ->
        FieldsDialog(
            p.label, p.fields.map { fieldLabel(it) }, stringResource(R.string.accounts_add),
            { values -> viewModel.add(p.type, p.fields.zip(values).toMap()); provider.value = null }, { provider.value = null },
        )
    }
    // The code lives inside this block, so it is discarded when verifying is cleared and starts
    // empty for the next account. Confirming trims the code and closes the dialog straight away,
    // before the result is known.
    verifying.value?.let { acct ->
        val code = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { verifying.value = null },
            title = { Text(stringResource(R.string.accounts_verify)) },
            text = {
                Column {
                    Text(stringResource(R.string.accounts_verify_hint))
                    OutlinedTextField(code.value, { code.value = it }, label = { Text(stringResource(R.string.accounts_verify_code)) }, singleLine = true)
                    TextButton(onClick = { viewModel.resend(acct) }) { Text(stringResource(R.string.accounts_verify_resend)) }
                }
            },
            confirmButton = { TextButton(onClick = { viewModel.verify(acct, code.value.trim()); verifying.value = null }) { Text(stringResource(R.string.accounts_verify)) } },
        )
    }
    // One key list serves as the labels, the prefilled values and the zip back to a map, so each
    // value returns under the key it was shown for.
    settingsOf.value?.let { acct ->
        val fields = acct.settings.keys.toList()
        FieldsDialog(
            stringResource(R.string.accounts_settings), fields.map { fieldLabel(it) }, stringResource(org.telvara.android.R.string.common_save),
            { values -> viewModel.updateSettings(acct, fields.zip(values).toMap()); settingsOf.value = null }, { settingsOf.value = null },
            fields.map { acct.settings[it].orEmpty() },
        )
    }
    // The message is filled with the account's name, which may be empty even where the row shows
    // the identifier.
    deleting.value?.let { acct ->
        ConfirmDialog(
            title = stringResource(R.string.accounts_remove_title),
            message = stringResource(R.string.accounts_remove_message, acct.name),
            confirmLabel = stringResource(R.string.accounts_remove),
            onConfirm = { viewModel.remove(acct); deleting.value = null },
            onDismiss = { deleting.value = null },
            destructive = true,
        )
    }
}

/**
 * Known field keys get translated labels, and any other key is shown as it stands.
 */
@Composable
private fun fieldLabel(field: String): String = when (field) {
    "name" -> stringResource(R.string.accounts_field_name)
    "email" -> stringResource(R.string.accounts_field_email)
    "api_key" -> stringResource(R.string.accounts_field_api_key)
    "model" -> stringResource(R.string.accounts_field_model)
    "url" -> stringResource(R.string.accounts_field_url)
    else -> field
}
