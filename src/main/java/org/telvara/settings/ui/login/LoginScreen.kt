/*
 * Draws the sign-in settings page from LoginViewModel state: a state row per sign-in method, then
 * TOTP, passkeys, OAuth providers and recovery codes, with any open dialog on top. Three local
 * states drive the dialogs: ask holds a pending destructive action until it is confirmed, naming
 * holds the passkey being named (an empty name for a new one), and totpCode holds the code being
 * typed. Each change is sent to the view model, whose refreshed state redraws the page, and each
 * dialog clears its local state when it closes.
 */
package org.telvara.settings.ui.login

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.settings.R
import org.telvara.settings.ui.FieldsDialog
import org.telvara.settings.ui.SettingsPage
import org.telvara.settings.ui.home.SectionHeading
import org.telvara.settings.ui.preferences.PrefRow
import org.telvara.settings.ui.preferences.PrefSpec

/**
 * Pairs each method key sent to setMethodState with its label; the list order sets the row order,
 * and each key is also its row's item key.
 */
private val METHODS = listOf(
    "email" to R.string.login_method_email,
    "passkey" to R.string.login_method_passkey,
    "totp" to R.string.login_method_totp,
    "oauth" to R.string.login_method_oauth,
    "recovery" to R.string.login_method_recovery,
)

/** A question asked before an action: its title, message and confirm label, and the action. */
private class Ask(val title: Int, val message: String, val confirm: Int, val action: () -> Unit)

@Composable
fun LoginScreen(onBack: () -> Unit, viewModel: LoginViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    val m = state.value.methods
    val ask = remember { mutableStateOf<Ask?>(null) }
    val naming = remember { mutableStateOf<String?>(null) }
    val totpCode = remember { mutableStateOf("") }
    val uriHandler = LocalUriHandler.current
    // Keyed on the URL: when a link URL appears it is opened in the browser and then cleared,
    // which re-runs the effect with null, and that run does nothing.
    LaunchedEffect(state.value.oauthUrl) {
        state.value.oauthUrl?.let { uriHandler.openUri(it); viewModel.oauthOpened() }
    }
    // setup is non-null from beginTotpSetup() until a successful verifyTotp().
    val setup = state.value.totpSetup
    // While an authenticator is set up, its code's field shows the error.
    SettingsPage(stringResource(R.string.login_title), onBack, state.value.error.takeIf { setup == null }) {
        item { SectionHeading(stringResource(R.string.login_section_methods)) }
        METHODS.forEach { (method, label) ->
            item(key = method) {
                // These values are sent as the method's new state; the row shows the server's
                // current state, or an empty value if the server's map lacks the method.
                val options = listOf("required" to "Required", "optional" to "Optional", "disabled" to "Disabled")
                PrefRow(PrefSpec(method, stringResource(label), options), m.methods[method].orEmpty()) { viewModel.setMethodState(method, it) }
            }
        }
        item {
            SectionHeading(stringResource(R.string.account_section_totp))
            // TOTP shows the first matching case: enabled, with a disable button; a setup in
            // progress, with its secret and code field; or a button to begin setup.
            when {
                m.totp -> Row {
                    Text(stringResource(R.string.account_totp_enabled))
                    // Disabling TOTP is confirmed first, with an empty dialog message.
                    TextButton(onClick = {
                        ask.value = Ask(R.string.account_totp_disable_title, "", R.string.account_disable) { viewModel.disableTotp() }
                    }) { Text(stringResource(R.string.account_disable)) }
                }
                setup != null -> {
                    Text(stringResource(R.string.account_totp_setup_step1))
                    // Selectable so the secret can be copied.
                    SelectionContainer { Text(setup.secret) }
                    Text(stringResource(R.string.account_totp_setup_step2))
                    OutlinedTextField(
                        totpCode.value, { totpCode.value = it }, label = { Text(stringResource(R.string.account_totp_code)) }, singleLine = true,
                        isError = state.value.error != null, supportingText = state.value.error?.let { { Text(it.userMessage()) } },
                    )
                    // The code is trimmed, so " 123456 " is sent as "123456".
                    TextButton(onClick = { viewModel.verifyTotp(totpCode.value.trim()) }) { Text(stringResource(R.string.account_totp_verify)) }
                }
                else -> TextButton(onClick = viewModel::beginTotpSetup) { Text(stringResource(R.string.account_totp_setup)) }
            }
        }
        item {
            SectionHeading(stringResource(R.string.account_section_passkeys))
            // The register button shows whether or not any passkeys exist.
            if (m.passkeys.isEmpty()) Text(stringResource(R.string.account_passkeys_empty))
            // An empty name opens the naming dialog in register mode.
            TextButton(onClick = { naming.value = "" }) { Text(stringResource(R.string.account_passkey_register)) }
        }
        m.passkeys.forEach { p ->
            item(key = "passkey:" + p.name) {
                ListItem(
                    headlineContent = { Text(p.name) },
                    trailingContent = {
                        Row {
                            TextButton(onClick = { naming.value = p.name }) { Text(stringResource(R.string.account_rename)) }
                            // Deleting a passkey asks first and shows its name as the message.
                            TextButton(onClick = {
                                ask.value = Ask(R.string.account_passkey_delete_title, p.name, R.string.account_delete) { viewModel.deletePasskey(p.name) }
                            }) { Text(stringResource(R.string.account_delete)) }
                        }
                    },
                )
            }
        }
        item { SectionHeading(stringResource(R.string.account_section_oauth)) }
        if (m.providers.isEmpty()) item { Text(stringResource(R.string.account_oauth_empty)) }
        m.providers.forEach { provider ->
            item(key = "oauth:$provider") {
                // A linked provider offers Unlink, behind a confirm; an unlinked one offers Link,
                // which starts at once.
                val linked = provider in m.linked
                ListItem(
                    headlineContent = { Row { OAuthProviderLabel(provider) } },
                    trailingContent = {
                        if (linked) {
                            TextButton(onClick = {
                                ask.value = Ask(R.string.account_oauth_unlink_title, provider, R.string.account_unlink) { viewModel.unlinkOAuth(provider) }
                            }) { Text(stringResource(R.string.account_unlink)) }
                        } else {
                            TextButton(onClick = { viewModel.linkOAuth(provider) }) { Text(stringResource(R.string.account_oauth_link)) }
                        }
                    },
                )
            }
        }
        item {
            SectionHeading(stringResource(R.string.account_section_recovery))
            Text(if (m.recovery > 0) stringResource(R.string.account_recovery_count, m.recovery) else stringResource(R.string.account_recovery_none))
            // With codes left, the user confirms before new ones are generated; with a count of 0,
            // generation starts at once.
            TextButton(onClick = {
                if (m.recovery > 0) {
                    ask.value = Ask(R.string.account_recovery_regen_title, "", R.string.account_recovery_regenerate) { viewModel.generateRecovery() }
                } else {
                    viewModel.generateRecovery()
                }
            }) { Text(stringResource(if (m.recovery > 0) R.string.account_recovery_regenerate else R.string.account_recovery_generate)) }
        }
    }
    // Confirming runs the stored action and closes the dialog; dismissing drops the action without
    // running it.
    ask.value?.let { a ->
        ConfirmDialog(
            title = stringResource(a.title),
            message = a.message,
            confirmLabel = stringResource(a.confirm),
            onConfirm = { a.action(); ask.value = null },
            onDismiss = { ask.value = null },
            destructive = true,
        )
    }
    // old is empty for a new passkey and holds the current name for a rename; it also fills the
    // name field.
    naming.value?.let { old ->
        FieldsDialog(
            stringResource(if (old.isEmpty()) R.string.account_passkey_register_title else R.string.account_rename),
            listOf(stringResource(R.string.account_passkey_name_label)),
            stringResource(R.string.account_save),
            { if (old.isEmpty()) viewModel.registerPasskey(it[0]) else viewModel.renamePasskey(old, it[0]); naming.value = null },
            { naming.value = null },
            listOf(old),
        )
    }
    // Shown while the view model holds fresh codes; both buttons call recoveryShown(), which
    // clears them, so the list appears once.
    state.value.recoveryCodes?.let { codes ->
        ConfirmDialog(
            title = stringResource(R.string.account_recovery_codes_title),
            message = stringResource(R.string.account_recovery_codes_warning) + "\n\n" + codes.joinToString("\n"),
            confirmLabel = stringResource(R.string.account_done),
            onConfirm = viewModel::recoveryShown,
            onDismiss = viewModel::recoveryShown,
        )
    }
}

@Composable
private fun RowScope.OAuthProviderLabel(provider: String) {
    // Only the first character is uppercased, e.g. "example" becomes "Example"; empty input stays
    // empty.
    val label = provider.replaceFirstChar { it.uppercase() }
    Text(text = label)
}
