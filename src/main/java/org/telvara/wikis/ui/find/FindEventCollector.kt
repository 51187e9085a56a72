/*
 * Turns each find event from a flow into a snackbar. A success shows its text and then reports the
 * wiki id, a retry shows the retry text, and a failure shows the error's message.
 */
package org.telvara.wikis.ui.find

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.api.userMessage

internal class FindEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val successMsg: String,
    private val onSubscribed: (String) -> Unit,
    private val retryMsg: String,
    private val failedFallback: String,
) : FlowCollector<FindEvent> {
    override suspend fun emit(value: FindEvent) {
        when (value) {
            is FindEvent.SubscribeSuccess -> {
                // showSnackbar suspends until the snackbar is dismissed, so onSubscribed runs only
                // after that.
                snackbarHostState.showSnackbar(successMsg)
                onSubscribed(value.wikiId)
            }
            is FindEvent.SubscribeRetried -> snackbarHostState.showSnackbar(retryMsg)
            is FindEvent.SubscribeFailed -> {
                // A blank message, such as "  ", falls back to failedFallback.
                val msg = value.error.userMessage().ifBlank { failedFallback }
                snackbarHostState.showSnackbar(msg)
            }
        }
    }
}
