/*
 * Passes each new query string to the view model's search-query update.
 */
package org.telvara.wikis.ui.find

internal class UpdateSearchQueryFunction(
    private val viewModel: FindWikisViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.updateSearchQuery(query)
}
