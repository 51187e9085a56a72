/*
 * Carries one CRM class, backticking the property name because class is a Kotlin keyword.
 */
package org.telvara.crm.api

import org.telvara.crm.model.CrmClass

data class ClassResponse(
    val `class`: CrmClass = CrmClass(),
)
