package org.telvara.staff.ws

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.telvara.android.websocket.SocketEvent
import org.telvara.staff.model.StaffEvent
import javax.inject.Inject
import javax.inject.Singleton

/** Staff changes from the live socket, for the open lists to refresh on. */
@Singleton
class StaffEventsBus @Inject constructor() {
    private val _events = MutableSharedFlow<StaffEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<StaffEvent> = _events.asSharedFlow()

    /** Passes on a live-socket event if it is a staff one. */
    fun ingest(event: SocketEvent) {
        if (event.type != EVENT) return
        _events.tryEmit(StaffEvent(event.data.get("kind")?.asString.orEmpty(), event.data.get("id")?.asString.orEmpty()))
    }

    companion object {
        const val EVENT = "staff"
    }
}
