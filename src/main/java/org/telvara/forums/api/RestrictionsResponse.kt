package org.telvara.forums.api

import org.telvara.forums.model.Restriction

/** `RestrictionsResponse` DTO. */
data class RestrictionsResponse(
    val restrictions: List<Restriction> = emptyList(),
)
