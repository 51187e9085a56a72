package org.telvara.android.ui.components

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import org.telvara.android.R
import org.telvara.android.auth.StepUpClient

/**
 * Footer verify button; every state holder is passed through so submit can update the dialog state
 * the caller observes.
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
        // When showFooterVerify is false this emits nothing at all, not a disabled button.
        if (showFooterVerify) {
            // Taps are accepted only while canVerify is true.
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
            ) { Text(stringResource(R.string.stepup_verify_button)) }
        }
    }
}
