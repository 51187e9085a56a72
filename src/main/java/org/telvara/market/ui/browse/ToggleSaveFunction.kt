package org.telvara.market.ui.browse

import org.telvara.market.model.Listing

/**
 * Toggles the saved state of the given [Listing] via [HomeViewModel.toggleSave].
 */
class ToggleSaveFunction(private val viewModel: HomeViewModel) : (Listing) -> Unit {
    /**
     * Holds only the view model, so one remembered instance serves every listing.
     */
    override operator fun invoke(listing: Listing) {
        viewModel.toggleSave(listing)
    }
}
