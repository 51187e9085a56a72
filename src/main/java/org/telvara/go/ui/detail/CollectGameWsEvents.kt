package org.telvara.go.ui.detail

import org.telvara.android.ws.GameWebSocketController

private suspend fun collectGameWsEvents(
        controller: GameWebSocketController,
        viewModel: GoGameViewModel,
    ) {
        // Returns only when the events flow completes or the caller is cancelled.
        controller.events.collect(GameWsEventCollector(viewModel))
    }
