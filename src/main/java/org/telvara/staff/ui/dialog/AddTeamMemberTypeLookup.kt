/*
 * Maps a list index to the content type of the search result at that position.
 */
package org.telvara.staff.ui.dialog

import org.telvara.staff.model.DirectorySearchResult

private class AddTeamMemberTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<DirectorySearchResult>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
