package org.telvara.chess.ui.detail

import androidx.compose.runtime.Composable
import org.telvara.android.ui.components.GameHeaderStoneDot
import org.telvara.android.ui.components.StoneColor

// File-scope lambda class used to implement a function type
internal class BoardPaneStoneDot(
  private val myColor: Char
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Any myColor other than 'w', including unexpected values, shows a black dot.
    GameHeaderStoneDot(if (myColor == 'w') StoneColor.WHITE else StoneColor.BLACK)
  }
}
