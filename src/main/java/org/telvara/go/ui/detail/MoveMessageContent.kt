package org.telvara.go.ui.detail

import androidx.compose.runtime.Composable
import org.telvara.android.ui.components.GameChatMessage

/**
 * Renders msg as a Go move row; isSent is passed straight through.
 */
private class MoveMessageContent(private val msg: GameChatMessage, private val isSent: Boolean) {
    @Composable
    operator fun invoke() { GoMoveMessageRow(msg, isSent) }
}
