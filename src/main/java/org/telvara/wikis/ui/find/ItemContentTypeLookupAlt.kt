/*
 * Generic form of the index-to-content-type adapter, for any item type.
 */
package org.telvara.wikis.ui.find

public class ItemContentTypeLookupAlt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
