/*
 * A function value forwarding each chosen filter to the view model's setFilter.
 */
package org.telvara.wikis.ui.attachments

class SetFilterRef(
    private val viewModel: AttachmentsViewModel,
) : (AttachmentsFilter) -> Unit {
    override operator fun invoke(filter: AttachmentsFilter) {
        viewModel.setFilter(filter = filter)
    }
}
