package org.telvara.feeds.ui.feed

/**
 * Realtime updates only trigger a background re-fetch through [refreshSilently].
 */
internal suspend fun FeedViewModel.refreshFromSocket() {
    // Nothing from the socket event is applied directly; posts come only from re-fetching.
    refreshSilently()
}
