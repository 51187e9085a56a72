/*
 * A click handler that opens a feed by its fingerprint, or by its id when the fingerprint is
 * empty, and does nothing when both are empty.
 */
package org.telvara.feeds.ui.feedlist

import org.telvara.feeds.model.Feed

internal class FeedOpenAction(
    private val feed: Feed,
    private val onNavigateToFeed: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val fp = feed.fingerprint.ifEmpty { feed.id }
        if (fp.isNotEmpty()) onNavigateToFeed(fp)
    }
}
