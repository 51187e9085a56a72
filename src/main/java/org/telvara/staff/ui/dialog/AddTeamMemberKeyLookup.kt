/*
 * Turns an item key function into an index lookup over the held search results list.
 */
package org.telvara.staff.ui.dialog

import org.telvara.staff.model.DirectorySearchResult

private class AddTeamMemberKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<DirectorySearchResult>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
