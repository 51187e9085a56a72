package org.telvara.settings.ui.notificationprefs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Writes each emitted toast message into the captured snack state. */
internal class SnackToastCollector(
    private val snackState: MutableState<String?>,
) : FlowCollector<String> {
    /**
     * Each message overwrites the previous one, so only the latest is kept.
     */
    override suspend fun emit(value: String) {
        snackState.value = value
    }
}
