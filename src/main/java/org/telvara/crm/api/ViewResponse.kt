/*
 * Wraps one CrmView, defaulting to a CrmView built without arguments.
 */
package org.telvara.crm.api

import org.telvara.crm.model.CrmView

data class ViewResponse(
    val view: CrmView = CrmView()
)
