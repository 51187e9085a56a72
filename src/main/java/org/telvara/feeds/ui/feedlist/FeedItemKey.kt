/*
 * Turns a per-item key function into a lookup by index over a fixed item list.
 */
package org.telvara.feeds.ui.feedlist

internal class FeedItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
