/*
 * Packs state, game, draft text, player colour, ten callbacks and the websocket status into a
 * composable that takes no parameters and renders chessGameDetailContentWithChat. Unlike the
 * chatless variant, it carries a String callback at onAction7 and the connection status as the
 * last argument.
 */
package org.telvara.chess.ui.detail

import androidx.compose.runtime.Composable
import org.telvara.android.ws.GameWsStatus
import org.telvara.chess.model.Game

// File-scope lambda class used to implement a function type
internal class ChessGameDetailScreenLambda16(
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
    private val onAction7: (String) -> Unit,
    private val onAction8: () -> Unit,
    private val onAction9: () -> Unit,
    private val status: GameWsStatus,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Arguments are passed by position. onAction1 to onAction6, onAction8 and onAction9 share the
    // type () -> Unit, so reordering them would compile silently but hand each callback to the
    // wrong parameter.
    chessGameDetailContentWithChat(state, game, text, myColor, onAction0, onAction1, onAction2, onAction3,
        onAction4, onAction5, onAction6, onAction7, onAction8, onAction9, status)
  }
}
