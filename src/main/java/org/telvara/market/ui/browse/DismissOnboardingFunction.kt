/*
 * Adapts the view model's onboarding dismissal into a no-argument callback object.
 */
package org.telvara.market.ui.browse

/**
 * Dismisses the onboarding via [HomeViewModel.dismissOnboarding].
 */
class DismissOnboardingFunction(private val viewModel: HomeViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.dismissOnboarding()
    }
}
