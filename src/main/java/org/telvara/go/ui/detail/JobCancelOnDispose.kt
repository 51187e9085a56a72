/*
 * Cancels the held coroutine job when its effect is disposed; a null job is ignored.
 */
package org.telvara.go.ui.detail

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.Job

class JobCancelOnDispose(private val job: Job?) : DisposableEffectResult {
    override fun dispose() {
            job?.cancel()
    }
}
