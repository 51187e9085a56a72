package org.telvara.chess.ui.detail

// File-scope lambda class used to implement a function type
internal class RematchAction(
  private val viewModel: ChessGameViewModel
) : Function0<Unit> {
  override fun invoke() {
    // Carries no arguments; which game to rematch comes from the view model.
    viewModel.rematch()
  }
}
