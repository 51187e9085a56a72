/*
 * Turns a per-item content-type function into a lookup by index over a fixed item list.
 */
package org.telvara.feeds.ui.feedlist

internal class FeedItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
