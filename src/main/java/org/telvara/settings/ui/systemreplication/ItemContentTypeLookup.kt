/*
 * Maps a list index to the content type the supplied function gives for that item.
 */
package org.telvara.settings.ui.systemreplication

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
