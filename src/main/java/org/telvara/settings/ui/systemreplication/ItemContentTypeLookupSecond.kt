/*
 * Maps a list index to its item's content type through the supplied function, indexing directly
 * into the list.
 */
package org.telvara.settings.ui.systemreplication

internal class ItemContentTypeLookupSecond(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
