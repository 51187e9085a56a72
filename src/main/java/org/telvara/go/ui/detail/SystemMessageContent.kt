package org.telvara.go.ui.detail

import androidx.compose.runtime.Composable
import org.telvara.android.ui.components.GameChatMessage

/**
 * Renders msg with DefaultSystemMessage and keeps no state of its own.
 */
private class SystemMessageContent(private val msg: GameChatMessage) {
    @Composable
    operator fun invoke() { DefaultSystemMessage(msg) }
}
