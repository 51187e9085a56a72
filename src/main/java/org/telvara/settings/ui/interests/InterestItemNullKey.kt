package org.telvara.settings.ui.interests

/** Default content-type lookup for the interest items: every item maps to null. */
object InterestItemNullKey : (Any?) -> Nothing? {
    /**
     * Every item gets the same null type, so all share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
