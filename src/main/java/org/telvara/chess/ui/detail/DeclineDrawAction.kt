package org.telvara.chess.ui.detail

// File-scope lambda class used to implement a function type
internal class DeclineDrawAction(
  private val viewModel: ChessGameViewModel
) : Function0<Unit> {
  override fun invoke() {
    // Carries no arguments, like accept; the view model supplies the game.
    viewModel.declineDraw()
  }
}
