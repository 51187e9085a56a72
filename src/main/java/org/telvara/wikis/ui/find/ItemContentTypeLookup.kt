/*
 * Turns a per-entry content-type function into an index-based one by reading items at that index.
 */
package org.telvara.wikis.ui.find

public class ItemContentTypeLookup(
    private val contentType: (org.telvara.wikis.model.DirectoryEntry) -> Any?,
    private val items: List<org.telvara.wikis.model.DirectoryEntry>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
