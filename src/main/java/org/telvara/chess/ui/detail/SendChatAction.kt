package org.telvara.chess.ui.detail

// File-scope lambda class used to implement a function type
internal class SendChatAction(
  private val viewModel: ChessGameViewModel
) : Function1<String, Unit> {
  override fun invoke(text: String) {
    // Message text is forwarded as given, with no trimming or empty check.
    viewModel.sendChat(text)
  }
}
