package org.telvara.chess.ui.detail

// File-scope lambda class used to implement a function type
internal class LoadMoreOlderAction(
  private val viewModel: ChessGameViewModel
) : Function0<Unit> {
  override fun invoke() {
    // Takes no arguments, so it fits a plain click callback.
    viewModel.loadMoreOlder()
  }
}
