/*
 * A function object that maps any item, including null, to null.
 */
package org.telvara.wikis.ui.redirects

object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
