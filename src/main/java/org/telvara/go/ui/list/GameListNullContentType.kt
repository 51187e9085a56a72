package org.telvara.go.ui.list

/**
 * Returns null for every item, so no item gets a distinct content type.
 */
private object GameListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
