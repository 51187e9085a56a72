/*
 * A function value forwarding each query string to the view model's setSearchQuery.
 */
package org.telvara.wikis.ui.attachments

class SetSearchQueryRef(
    private val viewModel: AttachmentsViewModel,
) : (String) -> Unit {
    override operator fun invoke(query: String) {
        viewModel.setSearchQuery(query = query)
    }
}
