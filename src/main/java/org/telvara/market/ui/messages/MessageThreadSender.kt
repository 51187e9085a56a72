/*
 * Callable object that runs the view model's sendMessage when invoked.
 */
package org.telvara.market.ui.messages

internal class MessageThreadSender(
    private val viewModel: MessageThreadViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.sendMessage()
    }
}
