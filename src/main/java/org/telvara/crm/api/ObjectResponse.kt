package org.telvara.crm.api

import org.telvara.crm.model.CrmObject

/**
 * Backticks allow the Kotlin keyword as the property name, matching the JSON key "object".
 */
data class ObjectResponse(
    val `object`: CrmObject = CrmObject(),
    /** The user's access to the CRM: owner, design, write, comment or read. */
    val access: String = "",
)
