package org.telvara.android.ui.components

import androidx.compose.runtime.MutableState
import org.telvara.android.auth.StepUpClient

private suspend fun resendCode(
    error: MutableState<String?>,
    client: StepUpClient,
    sent: MutableState<Boolean>,
) {
    // Any old error is cleared first; a failed send leaves sent unchanged and throws nothing.
    error.value = null
    runCatching { client.send() }.onSuccess { sent.value = true }
}
