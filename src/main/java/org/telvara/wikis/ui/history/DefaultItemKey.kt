/*
 * Key function that ignores its item and always returns null.
 */
package org.telvara.wikis.ui.history

internal object DefaultItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
