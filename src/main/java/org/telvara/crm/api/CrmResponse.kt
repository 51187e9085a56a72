/*
 * Carries a single CRM, falling back to a default-constructed Crm when none is given.
 */
package org.telvara.crm.api

import org.telvara.crm.model.Crm

data class CrmResponse(
    val crm: Crm = Crm(),
)
