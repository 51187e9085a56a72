/*
 * Maps a list index to the key the supplied function computes for that item.
 */
package org.telvara.settings.ui.systemreplication

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
