package org.telvara.wikis.ui.list

import org.telvara.wikis.model.DirectoryEntry

// Maps a lazy-list index to the content type of the entry at that position.
internal class EntryContentTypeAt(
    private val contentType: (DirectoryEntry) -> Any?,
    private val items: List<DirectoryEntry>,
) : (Int) -> Any? {

    /**
     * The lazy list must pass an index in 0 until items.size, or get throws.
     */
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items.get(index))
    }
}
