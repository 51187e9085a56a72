package org.telvara.chess.ui.detail

import androidx.compose.runtime.Composer
import kotlin.Function2
import org.telvara.android.ui.components.GameHeaderStoneDot
import org.telvara.android.ui.components.StoneColor

// File-scope lambda class used to implement a function type
internal class BoardPaneStoneDot(
  private val myColor: Char
) : Function2<Composer?, Int, Unit> {
  override fun invoke(p1: Composer?, p2: Int) {
    // Any myColor other than 'w', including unexpected values, shows a black dot.
    GameHeaderStoneDot(if (myColor == 'w') StoneColor.WHITE else StoneColor.BLACK, p1, 0)
  }
}
