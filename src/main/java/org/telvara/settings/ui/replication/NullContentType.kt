/*
 * Content-type function that returns null for every item it receives.
 */
package org.telvara.settings.ui.replication

object NullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
