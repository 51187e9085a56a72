/*
 * A no-argument function value that calls the view model's loadAttachments each time.
 */
package org.telvara.wikis.ui.attachments

class LoadAttachmentsRef(
    private val viewModel: AttachmentsViewModel,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.loadAttachments()
    }
}
