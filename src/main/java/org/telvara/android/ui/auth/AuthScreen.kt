/*
 * A Compose sign-in form that shows one step of the flow held in the view model's state. The steps
 * are server address, email with passkey and OAuth options, the emailed code, a second-factor
 * code, a new identity, and a spinner once signed in. Each button calls the view model, which
 * moves the step on. The screen itself keeps only the typed code, name and privacy choice, in
 * saveable state that survives configuration changes. An error, given as text or as a string
 * resource, appears under the current step. Action buttons are disabled while a request is
 * loading.
 */
package org.telvara.android.ui.auth

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import org.telvara.android.R

/** Sign-in, shown while the app's gate is at AuthStage.NeedsLogin. */
@Composable
fun AuthScreen(viewModel: AuthViewModel) {
    val state by viewModel.uiState.collectAsState()
    val uriHandler = LocalUriHandler.current
    // The effect runs only when oauthUrl changes. It opens the URL once and then tells the view
    // model, so the same URL opens again only if the value changes in between, e.g. to null and
    // back.
    LaunchedEffect(state.oauthUrl) {
        state.oauthUrl?.let {
            uriHandler.openUri(it)
            viewModel.oauthOpened()
        }
    }
    // Keyed on step, so the code field starts empty at each new step, e.g. going from the emailed
    // code to the second-factor code.
    var code by rememberSaveable(state.step) { mutableStateOf("") }
    // Not keyed, so name and the privacy choice keep their values if the identity step is left and
    // shown again.
    var name by rememberSaveable { mutableStateOf("") }
    var private by rememberSaveable { mutableStateOf(false) }
    Surface(Modifier.fillMaxSize()) {
        // Scrolling before padding puts the padding inside the scrolled content, so the whole form
        // stays reachable on short screens.
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when (state.step) {
                AuthStep.Server -> {
                    Title(R.string.auth_connect_to_server)
                    // Server address and email live in the view model's state, unlike the code, so
                    // they persist from step to step.
                    Field(state.serverUrl, viewModel::setServerUrl, R.string.auth_server_url, KeyboardType.Uri)
                    Action(R.string.auth_connect, state.isLoading, viewModel::connect)
                }
                AuthStep.Email -> {
                    Title(R.string.auth_sign_in)
                    Field(state.email, viewModel::setEmail, R.string.auth_email, KeyboardType.Email)
                    Action(R.string.auth_send_code, state.isLoading, viewModel::sendCode)
                    // The passkey and OAuth buttons are disabled together with the send button
                    // while a request runs.
                    OutlinedButton(viewModel::signInWithPasskey, Modifier.fillMaxWidth(), enabled = !state.isLoading) {
                        Text(stringResource(R.string.auth_sign_in_with_passkey))
                    }
                    state.oauthProviders.forEach { provider ->
                        OutlinedButton({ viewModel.beginOAuth(provider) }, Modifier.fillMaxWidth(), enabled = !state.isLoading) {
                            // Provider names are shown with the first letter upper-cased, e.g. "x"
                            // shows as "X".
                            Text(provider.replaceFirstChar { it.uppercase() })
                        }
                    }
                }
                AuthStep.Code -> {
                    Title(R.string.auth_check_email)
                    Text(stringResource(R.string.auth_email_code, state.email))
                    Field(code, { code = it }, R.string.auth_verification_code, KeyboardType.Number)
                    // The code reaches the view model only on click; typing changes only local
                    // state.
                    Action(R.string.auth_verify, state.isLoading) { viewModel.verifyCode(code) }
                    TextButton(viewModel::backToSignIn) { Text(stringResource(R.string.auth_use_different_account)) }
                }
                AuthStep.Mfa -> {
                    Title(R.string.auth_mfa_title)
                    Text(stringResource(R.string.auth_mfa_subtitle))
                    // Recovery codes get a text keyboard and authenticator codes a number pad.
                    // Both fields share code, so switching modes keeps what was typed.
                    if (state.recovery) {
                        Field(code, { code = it }, R.string.auth_recovery_code, KeyboardType.Text)
                    } else {
                        Field(code, { code = it }, R.string.auth_authenticator_code, KeyboardType.Number)
                    }
                    Action(R.string.auth_verify, state.isLoading) { viewModel.verifyMfa(code) }
                    // Flips recovery; the label names the mode the click switches to.
                    TextButton({ viewModel.useRecoveryCode(!state.recovery) }) {
                        Text(stringResource(if (state.recovery) R.string.auth_authenticator_app else R.string.auth_use_recovery_code))
                    }
                    TextButton(viewModel::backToSignIn) { Text(stringResource(R.string.auth_back_to_sign_in)) }
                }
                AuthStep.Identity -> {
                    Title(R.string.auth_create_identity_title)
                    Text(stringResource(R.string.auth_create_identity_subtitle))
                    Field(name, { name = it }, R.string.auth_name, KeyboardType.Text)
                    Text(stringResource(R.string.auth_privacy_label), style = MaterialTheme.typography.titleSmall)
                    // The two rows act as one radio choice over private. Public starts selected,
                    // since private starts false.
                    Privacy(R.string.auth_privacy_public, R.string.auth_privacy_public_description, !private) { private = false }
                    Privacy(R.string.auth_privacy_private, R.string.auth_privacy_private_description, private) { private = true }
                    Action(R.string.auth_create, state.isLoading) { viewModel.createIdentity(name, private) }
                }
                // No input here; the screen shows progress until it is replaced.
                AuthStep.SignedIn -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            }
            (state.error ?: state.errorRes?.let { stringResource(it) })?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

@Composable
private fun Title(@StringRes text: Int) {
    Text(stringResource(text), style = MaterialTheme.typography.headlineSmall)
}

/**
 * Single-line, so Enter adds no newline. The keyboard type only chooses the on-screen layout and
 * does not filter what can be entered.
 */
@Composable
private fun Field(value: String, onChange: (String) -> Unit, @StringRes label: Int, type: KeyboardType) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(stringResource(label)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Full-width and disabled while isLoading, so a repeated tap cannot start a second request.
 */
@Composable
private fun Action(@StringRes text: Int, isLoading: Boolean, onClick: () -> Unit) {
    Button(onClick, Modifier.fillMaxWidth(), enabled = !isLoading) { Text(stringResource(text)) }
}

/**
 * The whole row is selectable and the RadioButton has no click handler, so a tap anywhere on the
 * row, label included, selects it as one touch target.
 */
@Composable
private fun Privacy(@StringRes label: Int, @StringRes description: Int, selected: Boolean, onSelect: () -> Unit) {
    Row(Modifier.fillMaxWidth().selectable(selected, onClick = onSelect), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick = null)
        Column(Modifier.padding(start = 8.dp)) {
            Text(stringResource(label))
            Text(stringResource(description), style = MaterialTheme.typography.bodySmall)
        }
    }
}
