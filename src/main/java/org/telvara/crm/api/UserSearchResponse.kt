/*
 * Holds Person results that Gson binds to the JSON key "results".
 */
package org.telvara.crm.api

import com.google.gson.annotations.SerializedName
import org.telvara.crm.model.Person

data class UserSearchResponse(
    @SerializedName("results")
    val results: List<Person> = emptyList()
)
