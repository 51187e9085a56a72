package org.telvara.chess.ui.detail

// File-scope lambda class used to implement a function type
internal class OfferDrawAction(
  private val viewModel: ChessGameViewModel
) : Function0<Unit> {
  override fun invoke() {
    // No arguments are passed, so the target game comes from the view model.
    viewModel.offerDraw()
  }
}
