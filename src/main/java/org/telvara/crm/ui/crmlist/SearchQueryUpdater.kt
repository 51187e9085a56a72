/*
 * Wraps the view model's query update as a plain string callback.
 */
package org.telvara.crm.ui.crmlist

internal class SearchQueryUpdater(private val receiver: CrmListViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        receiver.updateSearchQuery(query)
    }
}
