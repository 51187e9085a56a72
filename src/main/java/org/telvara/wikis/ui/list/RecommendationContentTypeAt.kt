package org.telvara.wikis.ui.list

import org.telvara.wikis.model.Recommendation

// Maps a lazy-list index to the content type of the recommendation at that position.
internal class RecommendationContentTypeAt(
    private val contentType: (Recommendation) -> Any?,
    private val items: List<Recommendation>,
) : (Int) -> Any? {

    /**
     * The lazy list must pass an index below items.size, or List.get throws.
     */
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items.get(index))
    }
}
