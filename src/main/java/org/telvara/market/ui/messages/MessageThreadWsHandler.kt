/*
 * Passes each websocket event that toMessage turns into a message to the view model's
 * ingestRemote.
 */
package org.telvara.market.ui.messages

import org.telvara.android.ws.GameWsEvent

internal class MessageThreadWsHandler(
    private val threadId: Long?,
    private val viewModel: MessageThreadViewModel,
) {
    suspend operator fun invoke(event: GameWsEvent) {
        // A null thread id falls back to 0L.
        event.toMessage(threadId ?: 0L)
            ?.let { viewModel.ingestRemote(it) }
    }
}
