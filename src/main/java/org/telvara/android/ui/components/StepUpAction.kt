/*
 * Wraps a step-up verification as a zero-argument function: each invoke passes the captured scope,
 * client, emailCode and other state holders, in constructor order, to runStepUpAction.
 */
package org.telvara.android.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.telvara.android.auth.StepUpClient

internal class StepUpAction(
    private val scope: CoroutineScope,
    private val client: StepUpClient,
    private val errCode: String,
    private val remaining: MutableState<List<String>?>,
    private val emailCode: MutableState<String>,
    private val onVerified: (String) -> Unit,
    private val busy: MutableState<Boolean>,
) : Function0<Any?> {
    /**
     * As a Function0, an instance fits anywhere a () -> Any? is expected, and its fields are fixed
     * at construction.
     */
    override fun invoke(): Any? {
        return runStepUpAction(
            scope, client, errCode, remaining, emailCode, onVerified, busy,
        )
    }
}
