/*
 * Resolves a list index to the key of the item there.
 */
package org.telvara.settings.ui.replication

class ItemKeyLookup<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
