package org.telvara.chess.ui.detail

import androidx.compose.runtime.Composer
import kotlin.Function2
import org.telvara.android.ui.components.GameChatMessage

// File-scope lambda class used to implement a function type
internal class ChatSystemRowLambda(
  private val msg: GameChatMessage
) : Function2<Composer?, Int, Unit> {
  override fun invoke(p1: Composer?, p2: Int) {
    // As in the sent-message row, p2 is ignored and the stability value passed.
    ChessSystemRow(msg, p1, GameChatMessage.`$stable`)
  }
}
