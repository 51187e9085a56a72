package org.telvara.crm.api

import org.telvara.crm.model.CrmView

// --- Views ---

data class ViewListResponse(
    val views: List<CrmView> = emptyList()
)
