/*
 * Packs the detail screen's state, game, draft text, player colour and eight callbacks into a
 * composable that takes no parameters. It can then go where a plain composable slot is expected,
 * and invoking it renders chessGameDetailContent with exactly those values.
 */
package org.telvara.chess.ui.detail

import androidx.compose.runtime.Composable
import org.telvara.chess.model.Game

// File-scope lambda class used to implement a function type
internal class ChessGameDetailScreenLambda0(
    private val state: ChessGameUiState,
    private val game: Game,
    private val text: String,
    private val myColor: Char,
    private val onAction0: (String, String, String?) -> Unit,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onAction4: () -> Unit,
    private val onAction5: () -> Unit,
    private val onAction6: () -> Unit,
    private val onAction7: () -> Unit,
) : @Composable () -> Unit {
  /**
   * The captured values keep their order.
   */
  @Composable
  override fun invoke() {
    // Arguments are passed by position, so their order must match chessGameDetailContent's
    // parameters. onAction1 through onAction7 all have the type () -> Unit, so swapping two of
    // them would still compile but route each action to the wrong parameter.
    chessGameDetailContent(state, game, text, myColor, onAction0, onAction1, onAction2, onAction3,
        onAction4, onAction5, onAction6, onAction7)
  }
}
