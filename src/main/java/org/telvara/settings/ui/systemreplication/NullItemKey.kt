/*
 * Function that returns null for any item, whatever the argument is.
 */
package org.telvara.settings.ui.systemreplication

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
