package org.telvara.settings.ui.replication

/**
 * Returning null puts every item in one shared content type.
 */
object NullContentType : (Any) -> Any? {
    override fun invoke(p1: Any): Any? = null
}
