package org.telvara.wikis.ui.list

import org.telvara.wikis.model.DirectoryEntry

// Every directory entry shares the same (null) content type.
internal object NoEntryContentType : (DirectoryEntry) -> Any? {
    /**
     * Because all entries share one type, Compose can reuse any entry's row for another.
     */
    override fun invoke(entry: DirectoryEntry): Any? = null
}
