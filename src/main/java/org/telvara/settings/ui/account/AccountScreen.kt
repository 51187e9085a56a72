/*
 * Shows the account page from AccountViewModel's state: identity rows with rename and a directory
 * switch, a passphrase field for downloading the account's data, and closing the account. Dialogs
 * are driven by remembered flags local to the screen, while results come back through the view
 * model's state. An archive in state is written to a file and then cleared with archiveSaved, and
 * the closed flag calls onClosed. Each action goes through the view model, whose change helper
 * replaces the shown identity with the server's reply.
 */
package org.telvara.settings.ui.account

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.StepUpDialog
import org.telvara.settings.R
import org.telvara.settings.ui.FieldsDialog
import org.telvara.settings.ui.SettingsPage
import org.telvara.settings.ui.home.SectionHeading
import java.io.File

/** The account: identity, directory listing, data download, and closing it ([onClosed] then). */
@Composable
fun AccountScreen(onBack: () -> Unit, onClosed: () -> Unit, viewModel: AccountViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    val id = state.value.identity
    val renaming = remember { mutableStateOf(false) }
    val passphrase = remember { mutableStateOf("") }
    val saved = remember { mutableStateOf<String?>(null) }
    // Stages of closing: 0 shows nothing, 1 the confirmation dialog, 2 the step-up dialog.
    // Confirming moves 1 to 2, and verifying or dismissing returns to 0.
    val closing = remember { mutableStateOf(0) }
    val context = LocalContext.current
    // Keyed on the archive array, so each new download runs this once. archiveSaved then sets the
    // archive back to null, which reruns the effect and returns at once.
    LaunchedEffect(state.value.archive) {
        val archive = state.value.archive ?: return@LaunchedEffect
        // Falls back to internal storage when external files are unavailable. It writes to the
        // same name each time, so a later download replaces the earlier file.
        val file = File(context.getExternalFilesDir(null) ?: context.filesDir, "mochi-data.zip").apply { writeBytes(archive) }
        saved.value = file.path
        viewModel.archiveSaved()
    }
    // Fires when closed turns true, which the view model sets only after the server closed the
    // account and the session was logged out.
    LaunchedEffect(state.value.closed) { if (state.value.closed) onClosed() }
    SettingsPage(stringResource(R.string.account_title), onBack, state.value.error, saved.value) {
        item {
            SectionHeading(stringResource(R.string.account_section_identity))
            ListItem(
                headlineContent = { Text(id.name) },
                overlineContent = { Text(stringResource(R.string.account_identity_name)) },
                trailingContent = { TextButton(onClick = { renaming.value = true }) { Text(stringResource(R.string.account_rename)) } },
            )
            ListItem(headlineContent = { Text(id.username) }, overlineContent = { Text(stringResource(R.string.account_identity_username)) })
            ListItem(headlineContent = { Text(id.fingerprint) }, overlineContent = { Text(stringResource(R.string.account_identity_fingerprint)) })
            ListItem(headlineContent = { Text(id.identity) }, overlineContent = { Text(stringResource(R.string.account_identity_identity)) })
            // The switch shows the server's value and sends the new one, so it moves only once the
            // reply updates the identity.
            ListItem(
                headlineContent = { Text(stringResource(R.string.account_identity_directory_toggle)) },
                trailingContent = { Switch(id.directory, viewModel::setDirectory) },
            )
        }
        item {
            SectionHeading(stringResource(R.string.account_data_section))
            Text(stringResource(R.string.account_data_description))
            OutlinedTextField(
                passphrase.value, { passphrase.value = it },
                label = { Text(stringResource(R.string.account_data_passphrase)) },
                visualTransformation = PasswordVisualTransformation(), singleLine = true,
            )
            // Set by download when the passphrase is blank, and cleared only by a successful
            // download.
            if (state.value.passphraseMissing) Text(stringResource(R.string.account_data_passphrase_hint), color = MaterialTheme.colorScheme.error)
            TextButton(onClick = { viewModel.download(passphrase.value) }) { Text(stringResource(R.string.account_data_download)) }
        }
        item {
            SectionHeading(stringResource(R.string.account_close_section))
            Row { TextButton(onClick = { closing.value = 1 }) { Text(stringResource(R.string.account_close_action), color = MaterialTheme.colorScheme.error) } }
        }
    }
    if (renaming.value) {
        FieldsDialog(
            stringResource(R.string.account_rename), listOf(stringResource(R.string.account_identity_name)), stringResource(R.string.account_save),
            { viewModel.rename(it[0]); renaming.value = false }, { renaming.value = false }, listOf(id.name),
        )
    }
    when (closing.value) {
        1 -> ConfirmDialog(
            title = stringResource(R.string.account_close_confirm_title),
            message = stringResource(R.string.account_close_confirm_body),
            confirmLabel = stringResource(R.string.account_close_action),
            onConfirm = { closing.value = 2 },
            onDismiss = { closing.value = 0 },
            destructive = true,
        )
        // The token from step-up goes to close, and the dialog leaves at once, whatever the
        // outcome of the call.
        2 -> StepUpDialog(viewModel.stepUpClient, onVerified = { viewModel.close(it); closing.value = 0 }, onDismiss = { closing.value = 0 })
    }
}
