package org.telvara.go.ui.list

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class GoGameListSnackbarHost(
    private val snackbarHostState: SnackbarHostState,
) : @Composable Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits equal 0b0010, the caller reports no change, and the composer may
        // keep the previous output.
        if (changed and 0b0011 == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace start and end are each called only while tracing, so the pair stays balanced.
            if (isTraceInProgress()) {
                traceEventStart(-493535784, changed, -1, "org.telvara.go.ui.list.GoGameListScreen.<anonymous>.<anonymous> (GoGameListScreen.kt:126)")
            }

            SnackbarHost(
                hostState = snackbarHostState,
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
