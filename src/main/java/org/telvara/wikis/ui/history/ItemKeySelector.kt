/*
 * Turns a list index into the key computed for that item.
 */
package org.telvara.wikis.ui.history

internal class ItemKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
