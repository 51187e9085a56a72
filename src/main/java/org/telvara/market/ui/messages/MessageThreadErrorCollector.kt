/*
 * Shows a snackbar for each Error event in the thread event stream, and ignores every other event.
 */
package org.telvara.market.ui.messages

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.api.userMessage

internal class MessageThreadErrorCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<MessageThreadEvent> {
    override suspend fun emit(event: MessageThreadEvent) {
        if (event is MessageThreadEvent.Error) {
            // showSnackbar suspends until the snackbar is dismissed, so later events wait.
            snackbarHostState.showSnackbar(userMessage(event.error))
        }
    }
}
