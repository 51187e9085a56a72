package org.telvara.settings.ui.replication

// Default per-item content type: none.
private object NullItemKey : Function1<Any, Any?> {
    /**
     * Null is a valid type, so every item counts as compatible for reuse.
     */
    override fun invoke(item: Any): Any? = null
}
