/*
 * Generic form of the index-to-key adapter, for any item type.
 */
package org.telvara.wikis.ui.find

public class ItemKeyLookupAlt<T>(
    private val `key`: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    public override fun invoke(index: Int): Any = key(items[index])
}
