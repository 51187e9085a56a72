/*
 * Maps a list index to its item's content type via the supplied function.
 */
package org.telvara.settings.ui.replication

class ItemContentTypeLookup<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
