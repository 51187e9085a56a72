package org.telvara.settings.ui.systemreplication

// Default `contentType` lambda for LazyListScope.items; every item has no content type.
object ItemsDefaultContentType : (Any?) -> Any? {
    /**
     * A null type makes every item compatible for composition reuse.
     */
    override fun invoke(it: Any?): Any? = null
}
