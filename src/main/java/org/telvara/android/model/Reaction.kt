/*
 * The nine reaction kinds, a per-kind count flagged mine, and a text-to-kind lookup.
 */
package org.telvara.android.model

data class Reaction(val reaction: String)

data class ReactionCount(val type: ReactionType, val count: Int, val mine: Boolean)

enum class ReactionType {
    LIKE, DISLIKE, LAUGH, AMAZED, LOVE, SAD, ANGRY, AGREE, DISAGREE;

    companion object {
        /**
         * The match ignores case, e.g. "love" gives LOVE; unknown text gives null instead of
         * throwing.
         */
        fun fromString(value: String): ReactionType? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
