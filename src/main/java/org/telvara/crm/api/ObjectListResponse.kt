package org.telvara.crm.api

import org.telvara.crm.model.CrmObject

// --- Objects ---

data class ObjectListResponse(
    val objects: List<CrmObject> = emptyList(),
    /** The ids of the objects the user watches. */
    val watched: List<String> = emptyList(),
)
