/*
 * Shows the step-up dialog and runs its verification steps. The composable keeps its state in
 * remembered MutableState holders and passes those holders to top-level functions, which write
 * back into them from coroutines in the dialog's scope. Every verification path goes through
 * verifyWith: it marks the dialog busy for the length of a step, then turns the StepUpResult into
 * a token for onVerified, a narrower list of open methods, or an error text. The sections shown
 * follow open, which is the methods the client first offered until a step sets remaining. The
 * footer buttons and the provider labels are small classes that implement composable function
 * types.
 */
package org.telvara.android.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.telvara.android.R
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.auth.StepUpClient
import org.telvara.android.auth.StepUpResult

/**
 * Asks the user to prove it is them again before a sensitive action: by a code sent by e-mail, an
 * authenticator (TOTP) code, a passkey or an OAuth provider, as [client]'s methods ("email",
 * "totp", "passkey", "oauth") offer. A step may leave other methods remaining; [onVerified] gets
 * the step-up token once none remain.
 */
@Composable
fun StepUpDialog(client: StepUpClient, onVerified: (String) -> Unit, onDismiss: () -> Unit) {
    // Coroutines launched here are tied to the dialog's composition, so leaving it cancels a
    // running step, including the OAuth polling loop.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Empty until the LaunchedEffect below loads it, so no method section shows at first.
    val methods = remember { mutableStateOf<List<String>>(emptyList()) }
    val providers = remember { mutableStateOf<List<String>>(emptyList()) }
    // Null until a step narrows the methods; once set, it replaces methods as what is open.
    val remaining = remember { mutableStateOf<List<String>?>(null) }
    val emailCode = remember { mutableStateOf("") }
    val totpCode = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Set only after a successful send; it swaps the send button for the code field and resend
    // link, and it shows the footer's Verify.
    val sent = remember { mutableStateOf(false) }
    // Resolved here because stringResource is composable and can't be called from the coroutines
    // and click handlers that show these texts.
    val errCode = stringResource(R.string.stepup_error_code)
    val errStart = stringResource(R.string.stepup_error_start)
    val errPasskey = stringResource(R.string.stepup_error_passkey)
    val errOauth = stringResource(R.string.stepup_error_oauth)

    // Runs again for a new client. Providers are fetched only when "oauth" is offered. A failure
    // of either call shows errStart, and methods keep their last value, which is empty on the
    // first load.
    LaunchedEffect(client) {
        try {
            methods.value = client.methods()
            if ("oauth" in methods.value) providers.value = client.oauthProviders()
        } catch (e: Exception) {
            error.value = errStart
        }
    }
    // Example: the methods are ["email", "totp"] and a step returns remaining ["totp"]; from then
    // on only the authenticator field shows.
    val open = remaining.value ?: methods.value
    // Either field having a code enables Verify, but submit prefers the authenticator code when
    // both are typed.
    val canVerify = !busy.value && (emailCode.value.isNotBlank() || totpCode.value.isNotBlank())

    // While a step runs, a back press or a tap outside is ignored, like the Cancel button.
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text(stringResource(R.string.stepup_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.stepup_description))
                if ("email" in open) {
                    // Before a code is sent, only the send button shows; afterwards, the code
                    // field and the resend link show.
                    if (!sent.value) {
                        OutlinedButton(
                            onClick = { scope.launch { sendCode(error, client, sent) } },
                            enabled = !busy.value,
                        ) { Text(stringResource(R.string.stepup_send_email)) }
                    } else {
                        CodeField(
                            emailCode,
                            stringResource(R.string.stepup_email_label),
                            stringResource(R.string.stepup_email_placeholder),
                            "stepup_email_code",
                            StepUpAction(scope, client, errCode, remaining, emailCode, onVerified, busy),
                        )
                        // Unlike the send button, this link is not disabled while busy.
                        TextButton(onClick = { scope.launch { resendCode(error, client, sent) } }) {
                            Text(stringResource(R.string.stepup_resend_email))
                        }
                    }
                }
                if ("totp" in open) {
                    // Done here calls submit, so with the authenticator field empty it verifies
                    // the e-mailed code instead.
                    CodeField(
                        totpCode,
                        stringResource(R.string.stepup_totp_label),
                        stringResource(R.string.stepup_totp_placeholder),
                        "stepup_totp_code",
                    ) { submit(remaining, emailCode, client, scope, errCode, busy, error, onVerified, totpCode) }
                }
                if ("passkey" in open) {
                    // No onNoToken is passed: a passkey step has no field to empty.
                    OutlinedButton(
                        onClick = { verifyWith(scope, busy, error, errPasskey, remaining, onVerified) { client.passkey() } },
                        enabled = !busy.value,
                    ) { Text(stringResource(R.string.stepup_use_passkey)) }
                }
                if ("oauth" in open) {
                    // Each provider gets its own button; its action is rebuilt on every
                    // recomposition with the current holders.
                    providers.value.forEach { provider ->
                        val action = ContextStepUpAction(errOauth, scope, client, provider, error, sent, context, onVerified, busy, remaining)
                        OutlinedButton(
                            onClick = { action() },
                            enabled = !busy.value,
                        ) { StepUpDialogProviderLabel(provider).invoke(this) }
                    }
                }
                // Shown under every section. Each step clears it when it starts, if it was given
                // this holder.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        // The footer pieces are called directly: the Compose compiler gives a class that implements
        // a composable function type no invoke that a slot could call.
        confirmButton = {
            StepUpDialogFooterVerify(
                sent.value || "totp" in open,
                scope, onVerified, errCode, client, canVerify, remaining, emailCode, busy, error, totpCode,
            ).invoke()
        },
        dismissButton = { StepUpDialogFooterDismiss(onDismiss, busy).invoke() },
    )
}

/**
 * onValueChange trims each change, so spaces can't be typed. onDone's result is ignored.
 */
@Composable
private fun CodeField(code: MutableState<String>, label: String, placeholder: String, tag: String, onDone: () -> Any?) {
    OutlinedTextField(
        value = code.value,
        onValueChange = { code.value = it.trim() },
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        modifier = Modifier.fillMaxWidth().testTag(tag),
    )
}

/**
 * Runs one verification step. A token ends the step-up; methods still remaining replace the
 * offered ones; no token and nothing remaining, or a failure, shows [errText]. Whenever no token
 * came, [onNoToken] runs (to empty the code fields).
 */
private fun verifyWith(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>?,
    errText: String,
    remaining: MutableState<List<String>?>,
    onVerified: (String) -> Unit,
    onNoToken: () -> Unit = {},
    step: suspend () -> StepUpResult,
): Job = scope.launch {
    // Busy is set before the step starts so that every button is disabled while it runs.
    busy.value = true
    error?.value = null
    try {
        val result = step()
        if (result.token != null) {
            onVerified(result.token)
        } else {
            // Example: no token with remaining ["passkey"] narrows the dialog to passkeys and
            // shows no error; no token with remaining null or empty shows errText.
            if (result.remaining.isNullOrEmpty()) error?.value = errText else remaining.value = result.remaining
            onNoToken()
        }
    } catch (e: Exception) {
        error?.value = errText
        onNoToken()
    } finally {
        // Cleared on every outcome, so the buttons come back even after a failure.
        busy.value = false
    }
}

/**
 * The e-mail code field's Done key: verifies that code alone. It has no error holder, so a wrong
 * code shows only as the emptied field.
 */
internal fun runStepUpAction(
    scope: CoroutineScope,
    client: StepUpClient,
    errCode: String,
    remaining: MutableState<List<String>?>,
    emailCode: MutableState<String>,
    onVerified: (String) -> Unit,
    busy: MutableState<Boolean>,
): Any? {
    // Guards against a second submit while a step runs, and against an empty code.
    if (busy.value || emailCode.value.isBlank()) return null
    // Captured before the step is launched, so typing during the step doesn't change the code that
    // is verified.
    val code = emailCode.value
    return verifyWith(scope, busy, null, errCode, remaining, onVerified, { emailCode.value = "" }) {
        client.verifyEmail(code)
    }
}

/** Verifies the authenticator code if one is typed, else the e-mailed code. */
private fun submit(
    remaining: MutableState<List<String>?>,
    emailCode: MutableState<String>,
    client: StepUpClient,
    scope: CoroutineScope,
    errCode: String,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    onVerified: (String) -> Unit,
    totpCode: MutableState<String>,
): Any? {
    val totp = totpCode.value
    val email = emailCode.value
    // Both codes are read before the guard; a blank authenticator code falls through to the
    // e-mailed code.
    if (busy.value || (totp.isBlank() && email.isBlank())) return null
    // Empties both fields after any outcome without a token, whichever code was tried.
    val clear = { totpCode.value = ""; emailCode.value = "" }
    return verifyWith(scope, busy, error, errCode, remaining, onVerified, clear) {
        if (totp.isNotBlank()) client.verifyTotp(totp) else client.verifyEmail(email)
    }
}

/**
 * Sends the user to the provider in the browser, then polls until the provider step answers,
 * for up to two minutes.
 */
internal fun runContextStepUpAction(
    errCode: String,
    scope: CoroutineScope,
    client: StepUpClient,
    provider: String,
    error: MutableState<String?>,
    sent: MutableState<Boolean>,
    context: Context,
    onVerified: (String) -> Unit,
    busy: MutableState<Boolean>,
    remaining: MutableState<List<String>?>,
): Any? {
    // The e-mail step, if one was started, is given up for the provider.
    sent.value = false
    // A failure in oauthBegin, in startActivity or in a poll lands in verifyWith's catch and shows
    // the errCode text.
    return verifyWith(scope, busy, error, errCode, remaining, onVerified) {
        val url = client.oauthBegin(provider)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        var result = StepUpResult()
        // Sixty polls at two-second gaps make about 120 seconds, plus the time each poll takes.
        for (attempt in 1..60) {
            delay(2_000)
            result = client.oauthPoll()
            // If no poll brings a token or remaining methods, the last poll's result is returned,
            // and verifyWith shows the error for it.
            if (result.token != null || !result.remaining.isNullOrEmpty()) break
        }
        result
    }
}

/** A provider id as people know it: "github" gives "Github". */
private fun oauthLabel(provider: String): String = provider.replaceFirstChar { it.uppercase() }

/**
 * The values it holds are taken at composition; a recomposition of the confirm slot builds a new
 * instance with the current canVerify and open.
 */
private class StepUpDialogFooterVerify(
    private val showFooterVerify: Boolean,
    private val scope: CoroutineScope,
    private val onVerified: (String) -> Unit,
    private val errCode: String,
    private val client: StepUpClient,
    private val canVerify: Boolean,
    private val remaining: MutableState<List<String>?>,
    private val emailCode: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val totpCode: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Shown once an e-mail code has been sent or when "totp" is open; with only passkey or
        // oauth open, there is no Verify button.
        if (showFooterVerify) {
            TextButton(
                onClick = {
                    submit(
                        remaining,
                        emailCode,
                        client,
                        scope,
                        errCode,
                        busy,
                        error,
                        onVerified,
                        totpCode,
                    )
                },
                enabled = canVerify,
            ) { Text(stringResource(R.string.stepup_verify)) }
        }
    }
}

/**
 * Cancel is disabled while busy, matching the dialog's onDismissRequest.
 */
private class StepUpDialogFooterDismiss(
    private val onDismiss: () -> Unit,
    private val busy: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = onDismiss, enabled = !busy.value) {
            Text(stringResource(R.string.common_cancel))
        }
    }
}

/**
 * The row scope is not used. The label fills the string resource with the provider's capitalised
 * id.
 */
private class StepUpDialogProviderLabel(
    private val provider: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            stringResource(
                R.string.stepup_continue_with,
                oauthLabel(provider),
            ),
        )
    }
}

private suspend fun sendCode(
    error: MutableState<String?>,
    client: StepUpClient,
    sent: MutableState<Boolean>,
) {
    // Any old error is cleared first; a failed send leaves sent unchanged and shows why.
    error.value = null
    try {
        client.send()
        sent.value = true
    } catch (e: Exception) {
        // Unlike the verify steps, which show a fixed text, a failed send shows the message
        // derived from the exception.
        error.value = e.toMochiError().userMessage()
    }
}

/**
 * Resending keeps sent true whether or not it succeeds, so the code field stays open and any
 * failure shows as the error text.
 */
private suspend fun resendCode(
    error: MutableState<String?>,
    client: StepUpClient,
    sent: MutableState<Boolean>,
) = sendCode(error, client, sent)
