package org.telvara.projects.ui.find

/**
 * Default `contentType` for `items(items, ...)`: returns null for every item.
 */
internal object FindProjectsScreenItemsDefaultKey :
    (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for any item, including null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
