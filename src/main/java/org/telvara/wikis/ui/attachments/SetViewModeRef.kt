/*
 * A function value forwarding each chosen view mode to the view model's setViewMode.
 */
package org.telvara.wikis.ui.attachments

class SetViewModeRef(
    private val viewModel: AttachmentsViewModel,
) : (AttachmentsViewMode) -> Unit {
    override operator fun invoke(viewMode: AttachmentsViewMode) {
        viewModel.setViewMode(viewMode = viewMode)
    }
}
