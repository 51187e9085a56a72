package org.telvara.crm.api

import org.telvara.crm.model.Link

// --- Link ---

data class LinkListResponse(
    val incoming: List<Link> = emptyList(),
    val outgoing: List<Link> = emptyList()
)
