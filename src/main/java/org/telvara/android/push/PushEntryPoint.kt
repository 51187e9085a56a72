package org.telvara.android.push

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.telvara.android.websocket.MochiWebSocket

/** The live socket for code outside Hilt's reach, e.g. a push receiver. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface PushEntryPoint {
    fun webSocket(): MochiWebSocket
}
