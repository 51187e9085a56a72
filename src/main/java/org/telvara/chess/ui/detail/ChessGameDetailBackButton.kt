package org.telvara.chess.ui.detail

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.navigation.NavController
import kotlin.Function2

// File-scope lambda class used to implement a function type
internal class ChessGameDetailBackButton(
  private val navController: NavController
) : Function2<Composer?, Int, Unit> {
  override fun invoke(p1: Composer?, p2: Int) {
    // The mask 30 (binary 11110) defaults parameters one to four, so the null and false
    // placeholders are ignored.
    IconButton({
      navController.popBackStack()
      return@IconButton
    }, null, false, null, null, `ComposableSingletons$ChessGameDetailScreenKt`.`lambda-2`, p1, 196608,
        30)
  }
}
