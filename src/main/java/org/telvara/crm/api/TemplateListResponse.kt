package org.telvara.crm.api

import org.telvara.crm.model.Template

// --- Templates ---

data class TemplateListResponse(
    val templates: List<Template> = emptyList()
)
