package org.telvara.projects.ui.find

import org.telvara.projects.model.Project

/** Maps an item index to the key of the item at that index. */
internal class FindProjectsScreenItemsKey(
    private val key: (Project) -> Any?,
    private val items: List<Project>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must be in 0 until items.size, otherwise List.get throws.
        return key(items[index])
    }
}
