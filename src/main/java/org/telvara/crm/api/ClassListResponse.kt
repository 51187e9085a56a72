/*
 * Holds a list of CRM classes, empty unless values are supplied.
 */
package org.telvara.crm.api

import org.telvara.crm.model.CrmClass

data class ClassListResponse(
    val classes: List<CrmClass> = emptyList(),
)
