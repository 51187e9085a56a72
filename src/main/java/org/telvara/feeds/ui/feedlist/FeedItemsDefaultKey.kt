/*
 * A function object that returns null for every item passed to it.
 */
package org.telvara.feeds.ui.feedlist

internal object FeedItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
