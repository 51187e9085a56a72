package org.telvara.wikis.ui.list

import org.telvara.wikis.model.Recommendation

// Every recommendation shares the same (null) content type.
internal object NoRecommendationContentType : (Recommendation) -> Any? {
    /**
     * Because all recommendations share one type, Compose can reuse their rows interchangeably.
     */
    override fun invoke(recommendation: Recommendation): Any? = null
}
