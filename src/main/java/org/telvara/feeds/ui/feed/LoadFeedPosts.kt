package org.telvara.feeds.ui.feed

import org.telvara.feeds.model.Post

/**
 * Best-effort: a failed call yields an empty list.
 */
internal suspend fun FeedViewModel.loadPostsForFeed(fid: String): List<Post> =
    try {
        // Caps the fetch at ten posts and applies the current sort and unread-only filter.
        repository.getPosts(
            feed = fid, limit = 10,
            sort = _currentSort.value, unreadOnly = _unreadOnly.value,
        ).posts
    } catch (_: Exception) {
        emptyList()
    }
