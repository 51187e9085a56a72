/*
 * Maps a list index to its item's content type through the selector; out-of-range indexes throw.
 */
package org.telvara.settings.ui.systemreplication

class ItemContentTypeByIndex(
    private val contentTypeSelector: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentTypeSelector(items[index])
}
