/*
 * A no-argument function value that calls the view model's clearSearch each time.
 */
package org.telvara.wikis.ui.attachments

class ClearSearchRef(
    private val viewModel: AttachmentsViewModel,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.clearSearch()
    }
}
