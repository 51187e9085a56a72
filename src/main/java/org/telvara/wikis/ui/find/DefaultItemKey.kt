/*
 * A key function that returns null for every directory entry it is given.
 */
package org.telvara.wikis.ui.find

public object DefaultItemKey : (org.telvara.wikis.model.DirectoryEntry) -> Nothing? {
    public override fun invoke(entry: org.telvara.wikis.model.DirectoryEntry): Nothing? = null
}
