package org.telvara.feeds.ui.feed

import org.telvara.feeds.model.Post

/** Orders posts newest first by their creation time. */
internal class CreatedDescendingComparator : Comparator<Post> {
    /**
     * Arguments are swapped to reverse the order; equal creation times compare as zero.
     */
    override fun compare(a: Post, b: Post): Int = b.created.compareTo(a.created)
}
