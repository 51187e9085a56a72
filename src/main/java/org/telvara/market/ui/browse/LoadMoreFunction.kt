package org.telvara.market.ui.browse

/**
 * Forwards a load-more request to [HomeViewModel.loadMore].
 */
class LoadMoreFunction(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Holds only the view model, so one remembered instance works across recompositions.
     */
    override operator fun invoke() {
        viewModel.loadMore()
    }
}
