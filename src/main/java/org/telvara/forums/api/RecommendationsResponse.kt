package org.telvara.forums.api

import org.telvara.forums.model.RecommendedForum

/** `RecommendationsResponse` DTO. */
data class RecommendationsResponse(
    val forums: List<RecommendedForum> = emptyList(),
)
