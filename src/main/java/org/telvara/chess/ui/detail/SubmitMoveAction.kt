package org.telvara.chess.ui.detail

// File-scope lambda class used to implement a function type
internal class SubmitMoveAction(
  private val viewModel: ChessGameViewModel
) : Function3<String, String, String?, Unit> {
  override fun invoke(from: String, to: String, promotion: String?) {
    // Arguments pass straight through in order; a null promotion stays null.
    viewModel.submitMove(from, to, promotion)
  }
}
