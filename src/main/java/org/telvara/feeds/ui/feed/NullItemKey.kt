package org.telvara.feeds.ui.feed

// Default item key for lazy lists: no key for any item
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument; the result is null whatever item is passed.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
