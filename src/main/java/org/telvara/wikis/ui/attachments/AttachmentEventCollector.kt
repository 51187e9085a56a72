/*
 * Shows attachments events as snackbars: toasts with their own text, errors with the text
 * userMessage derives from the error.
 */
package org.telvara.wikis.ui.attachments

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.api.userMessage

internal class AttachmentEventCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<AttachmentsEvent> {
    override suspend fun emit(value: AttachmentsEvent) {
        // showSnackbar suspends until the snackbar is dismissed, so the next event waits in the
        // flow.
        when (value) {
            is AttachmentsEvent.Toast -> snackbarHostState.showSnackbar(message = value.message)
            is AttachmentsEvent.Error -> snackbarHostState.showSnackbar(message = userMessage(value.error))
        }
    }
}
