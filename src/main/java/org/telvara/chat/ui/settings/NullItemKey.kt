package org.telvara.chat.ui.settings

/** LazyListScope default adapter: any item -> null. */
class NullItemKey : (Any) -> Any? {
    /**
     * A null key makes the lazy list key each item by its position, so items are not tracked
     * across reorders.
     */
    override fun invoke(item: Any): Any? = null
}
