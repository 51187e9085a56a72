/*
 * Adapts an item-based content-type function to index lookup into a list.
 */
package org.telvara.feeds.ui.settings

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
