/*
 * Maps a list index to its item's key through the supplied key function.
 */
package org.telvara.settings.ui.systemreplication

internal class ItemKeyLookupSecond(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
