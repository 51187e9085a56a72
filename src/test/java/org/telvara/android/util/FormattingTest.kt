/*
 * Checks that toReactionCounts groups reactions by type without regard to case, drops names that
 * have no ReactionType, and flags the type that matches the viewer's own reaction.
 */
package org.telvara.android.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.telvara.android.model.Reaction
import org.telvara.android.model.ReactionCount
import org.telvara.android.model.ReactionType

class FormattingTest {
    @Test
    fun reactionsGroupCaseInsensitivelyDropUnknownAndMarkMine() {
        // Expected result: like with 3 (like, Like, like), love with 2 and marked mine because of
        // the "Love" argument, and shrug left out.
        val counts = listOf("like", "LOVE", "Like", "shrug", "love", "like").map(::Reaction)
            .toReactionCounts("Love")
        assertEquals(
            listOf(ReactionCount(ReactionType.LIKE, 3, false), ReactionCount(ReactionType.LOVE, 2, true)),
            counts,
        )
    }
}
