package org.telvara.feeds.ui.settings

/** Default content type: null for every item. */
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Every item shares one null type, so none are told apart.
     */
    override fun invoke(item: Any?): Nothing? = null
}
