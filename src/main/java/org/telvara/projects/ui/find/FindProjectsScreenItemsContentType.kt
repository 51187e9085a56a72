package org.telvara.projects.ui.find

import org.telvara.projects.model.Project

/** Maps an item index to the content type of the item at that index. */
internal class FindProjectsScreenItemsContentType(
    private val contentType: (Project) -> Any?,
    private val items: List<Project>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must be in 0 until items.size, otherwise the lookup throws.
        return contentType(items[index])
    }
}
