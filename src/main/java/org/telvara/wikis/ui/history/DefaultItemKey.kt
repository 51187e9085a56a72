package org.telvara.wikis.ui.history

/**
 * Maps every item, null included, to a null key.
 */
private object DefaultItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
