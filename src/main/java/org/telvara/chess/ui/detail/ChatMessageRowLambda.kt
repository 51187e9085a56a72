package org.telvara.chess.ui.detail

import androidx.compose.runtime.Composable
import org.telvara.android.ui.components.GameChatMessage

// File-scope lambda class used to implement a function type
internal class ChatMessageRowLambda(
  private val msg: GameChatMessage,
  private val isSent: Boolean
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    ChessMoveRow(msg, isSent)
  }
}
