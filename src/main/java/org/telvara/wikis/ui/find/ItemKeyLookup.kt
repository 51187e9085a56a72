/*
 * Turns a per-entry key function into an index-based one, and an out-of-range index throws.
 */
package org.telvara.wikis.ui.find

public class ItemKeyLookup(
    private val `key`: (org.telvara.wikis.model.DirectoryEntry) -> Any,
    private val items: List<org.telvara.wikis.model.DirectoryEntry>,
) : (Int) -> Any {
    public override fun invoke(index: Int): Any = key(items[index])
}
