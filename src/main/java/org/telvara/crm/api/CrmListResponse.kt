/*
 * Wraps a list of CRMs, bound to the Gson serialized name crms.
 */
package org.telvara.crm.api

import com.google.gson.annotations.SerializedName
import org.telvara.crm.model.Crm

data class CrmListResponse(
    @SerializedName("crms") val crms: List<Crm> = emptyList(),
)
