package org.telvara.chess.ui.detail

import androidx.compose.runtime.Composer
import kotlin.Function2
import org.telvara.android.ui.components.GameChatMessage

// File-scope lambda class used to implement a function type
internal class ChatMessageRowLambda(
  private val msg: GameChatMessage,
  private val isSent: Boolean
) : Function2<Composer?, Int, Unit> {
  override fun invoke(p1: Composer?, p2: Int) {
    // Passes GameChatMessage's stability value as the change mask; p2 is not forwarded.
    ChessMoveRow(msg, isSent, p1, GameChatMessage.`$stable`)
  }
}
