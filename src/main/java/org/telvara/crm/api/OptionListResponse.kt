package org.telvara.crm.api

import org.telvara.crm.model.FieldOption

// --- Options ---

data class OptionListResponse(
    val options: List<FieldOption> = emptyList()
)
