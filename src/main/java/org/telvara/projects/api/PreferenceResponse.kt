/*
 * Reads the JSON key style into preference, which defaults to the string unified.
 */
package org.telvara.projects.api

import com.google.gson.annotations.SerializedName

data class PreferenceResponse(
  @SerializedName("style") val preference: String = "unified",
)
