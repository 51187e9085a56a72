package org.telvara.projects.ui.find

/** Updates the view model's search query. */
internal class FindProjectsScreenSearchQueryFunction(private val viewModel: FindProjectsViewModel) :
    (String) -> Unit {
    override fun invoke(query: String) {
        // Passes the query through as is, including empty strings.
        viewModel.updateSearchQuery(query)
    }
}
