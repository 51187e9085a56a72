package org.telvara.crm.api

import org.telvara.crm.model.CrmObject

// --- Objects ---

data class ObjectListResponse(
    val objects: List<CrmObject> = emptyList()
)
