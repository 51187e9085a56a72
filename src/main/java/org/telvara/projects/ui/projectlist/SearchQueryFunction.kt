/*
 * Adapts the view model's updateSearchQuery into a plain (String) -> Unit callback for search
 * input.
 */
package org.telvara.projects.ui.projectlist

internal class SearchQueryFunction(
    private val receiver: ProjectListViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        receiver.updateSearchQuery(query)
    }
}
