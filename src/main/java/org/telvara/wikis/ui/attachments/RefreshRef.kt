/*
 * A no-argument function value that calls the view model's refresh each time.
 */
package org.telvara.wikis.ui.attachments

class RefreshRef(
    private val viewModel: AttachmentsViewModel,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.refresh()
    }
}
