/*
 * A function value forwarding each sort choice to the view model's setSort.
 */
package org.telvara.wikis.ui.attachments

class SetSortRef(
    private val viewModel: AttachmentsViewModel,
) : (AttachmentsSort) -> Unit {
    override operator fun invoke(sort: AttachmentsSort) {
        viewModel.setSort(sort = sort)
    }
}
