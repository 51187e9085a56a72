package org.telvara.chess.ui.detail

// File-scope lambda class used to implement a function type
internal class SubmitMoveAction(
  private val viewModel: ChessGameViewModel
) : Function3<String, String, String?, Unit> {
  override fun invoke(p1: String, p2: String, p3: String?) {
    // Arguments pass straight through in order; a null p3 stays null.
    viewModel.submitMove(p1, p2, p3)
  }
}
