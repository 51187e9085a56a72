package org.telvara.projects.ui.projectlist

/**
 * Acts as a bound reference to receiver's updateSearchQuery, forwarding each query unchanged.
 */
internal class SearchQueryFunction(
    private val receiver: ProjectListViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        (receiver as ProjectListViewModel).updateSearchQuery(p1)
    }
}
