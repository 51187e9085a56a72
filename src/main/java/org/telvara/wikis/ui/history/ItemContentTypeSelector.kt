/*
 * Gives the content type of the item at an index; out-of-range indexes throw.
 */
package org.telvara.wikis.ui.history

internal class ItemContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
