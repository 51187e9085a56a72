/*
 * Passes each query string, unchanged, to the view model's updateSearchQuery.
 */
package org.telvara.crm.ui.find

internal class SearchQueryUpdater(private val viewModel: FindCrmsViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateSearchQuery(query)
    }
}
