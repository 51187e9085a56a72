package org.telvara.chess.ui.detail

// File-scope lambda class used to implement a function type
internal class LoadMoreOlderListAction(
  private val viewModel: ChessGameViewModel
) : Function0<Unit> {
  /**
   * Makes the same call as LoadMoreOlderAction, as a separate instance.
   */
  override fun invoke() {
    viewModel.loadMoreOlder()
  }
}
