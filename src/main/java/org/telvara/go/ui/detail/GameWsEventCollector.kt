package org.telvara.go.ui.detail

import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.ws.GameWsEvent
import org.telvara.go.model.GameMessage

private class GameWsEventCollector(private val viewModel: GoGameViewModel) : FlowCollector<GameWsEvent> {
    override suspend fun emit(event: GameWsEvent) {
        // Every event becomes a message first; its type is passed alongside.
        val msg = synthesiseMessage(event.type, event.body, event.member, event.name, event.event, event.created)
        viewModel.applyWsEvent(event.type, msg)
    }
}
