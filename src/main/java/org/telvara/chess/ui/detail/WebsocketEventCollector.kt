/*
 * Forwards every websocket event to the view model as a bare signal, and the event's own contents
 * are dropped.
 */
package org.telvara.chess.ui.detail

import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.ws.GameWsEvent

// Lambda converted to a FlowCollector
internal class WebsocketEventCollector(
  private val viewModel: ChessGameViewModel
) : FlowCollector<GameWsEvent> {
  override suspend fun emit(value: GameWsEvent) {
    // Every GameWsEvent subtype triggers this same call.
    viewModel.onWebsocketEvent()
  }
}
