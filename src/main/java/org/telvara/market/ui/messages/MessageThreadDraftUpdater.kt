/*
 * Passes each new draft text straight to the view model's updateDraft.
 */
package org.telvara.market.ui.messages

internal class MessageThreadDraftUpdater(
    private val viewModel: MessageThreadViewModel,
) : (String) -> Unit {
    override fun invoke(draft: String) {
        viewModel.updateDraft(draft)
    }
}
