/*
 * Wraps a step-up request that needs an Android Context as a zero-argument function: the
 * constructor captures the client, scope, context and Compose state holders, and each invoke
 * passes them unchanged to runContextStepUpAction and returns its result.
 */
package org.telvara.android.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.telvara.android.auth.StepUpClient

internal class ContextStepUpAction(
    private val errCode: String,
    private val scope: CoroutineScope,
    private val client: StepUpClient,
    private val provider: String,
    private val error: MutableState<String?>,
    private val sent: MutableState<Boolean>,
    private val context: Context,
    private val onVerified: (String) -> Unit,
    private val busy: MutableState<Boolean>,
    private val remaining: MutableState<List<String>?>,
) : Function0<Any?> {
    /**
     * The MutableState holders are passed by reference, so any change made through them is visible
     * to whoever created this action.
     */
    override fun invoke(): Any? {
        return runContextStepUpAction(
            errCode, scope, client, provider, error, sent, context, onVerified, busy, remaining,
        )
    }
}
