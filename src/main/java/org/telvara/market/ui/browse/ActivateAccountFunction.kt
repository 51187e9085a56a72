package org.telvara.market.ui.browse

/**
 * Activates the account via [HomeViewModel.activateAccount].
 */
class ActivateAccountFunction(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Holds only the view model, so one remembered instance works across recompositions.
     */
    override operator fun invoke() {
        viewModel.activateAccount()
    }
}
