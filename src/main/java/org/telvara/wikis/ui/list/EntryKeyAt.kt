package org.telvara.wikis.ui.list

import org.telvara.wikis.model.DirectoryEntry

// Maps a lazy-list index to the key of the entry at that position.
internal class EntryKeyAt(
    private val key: (DirectoryEntry) -> Any,
    private val items: List<DirectoryEntry>,
) : (Int) -> Any {

    /**
     * The index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return this.key(this.items.get(index))
    }
}
