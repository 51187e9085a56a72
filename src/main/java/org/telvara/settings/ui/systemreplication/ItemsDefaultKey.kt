package org.telvara.settings.ui.systemreplication

// Default per-item lambda for LazyListScope.items; yields no value for any item.
object ItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null makes the lazy list key each item by its position.
     */
    override fun invoke(it: Any?): Any? = null
}
