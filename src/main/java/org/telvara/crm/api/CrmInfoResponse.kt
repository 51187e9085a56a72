/*
 * Bundles a CRM with its classes, string-keyed fields and options, views and hierarchy in one
 * response. Every property has a default, so building it without arguments yields an empty bundle.
 */
package org.telvara.crm.api

import org.telvara.crm.model.Crm
import org.telvara.crm.model.CrmClass
import org.telvara.crm.model.CrmField
import org.telvara.crm.model.CrmView
import org.telvara.crm.model.FieldOption

data class CrmInfoResponse(
    val crm: Crm = Crm(),
    val classes: List<CrmClass> = emptyList(),
    val fields: Map<String, List<CrmField>> = emptyMap(),
    val options: Map<String, Map<String, List<FieldOption>>> = emptyMap(),
    val views: List<CrmView> = emptyList(),
    val hierarchy: Map<String, List<String>> = emptyMap(),
)
