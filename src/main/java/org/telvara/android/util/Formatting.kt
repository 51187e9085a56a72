/*
 * Tallies reactions by lowercased name into ReactionCount entries, most frequent first, and flags
 * the entry matching the user's own reaction.
 */
package org.telvara.android.util

import org.telvara.android.model.Reaction
import org.telvara.android.model.ReactionCount
import org.telvara.android.model.ReactionType

/** Groups reactions into per-type counts, flagging the current user's reaction. */
fun List<Reaction>.toReactionCounts(myReaction: String): List<ReactionCount> {
    val counts = mutableMapOf<String, Int>()
    for (r in this) {
        val k = r.reaction.lowercase()
        counts[k] = (counts[k] ?: 0) + 1
    }
    val mine = myReaction.lowercase()
    // Names that ReactionType.fromString rejects are dropped. The sort is stable, so tied counts
    // keep the order in which each name first appeared in the insertion-ordered map.
    return counts.mapNotNull { (k, n) ->
        ReactionType.fromString(k)?.let { ReactionCount(it, n, k == mine) }
    }.sortedByDescending { it.count }
}
