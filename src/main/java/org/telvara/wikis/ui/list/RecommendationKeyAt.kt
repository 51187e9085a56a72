package org.telvara.wikis.ui.list

import org.telvara.wikis.model.Recommendation

// Maps a lazy-list index to the key of the recommendation at that position.
internal class RecommendationKeyAt(
    private val key: (Recommendation) -> Any,
    private val items: List<Recommendation>,
) : (Int) -> Any {

    /**
     * Keys must be unique across items, because Compose lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any {
        return this.key(this.items.get(index))
    }
}
