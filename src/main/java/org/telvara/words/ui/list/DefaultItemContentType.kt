package org.telvara.words.ui.list

/**
 * Default [LazyListScope.items] content type provider: no content type for any item.
 */
internal object DefaultItemContentType : (Any) -> Any? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(_item: Any): Any? = null
}
