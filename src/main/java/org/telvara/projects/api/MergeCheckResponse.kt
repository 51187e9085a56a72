/*
 * Merge check result: conflict list, base, ahead and behind counts; JSON key can_merge fills
 * canMerge, defaulting false.
 */
package org.telvara.projects.api

import com.google.gson.annotations.SerializedName

data class MergeCheckResponse(
  @SerializedName("can_merge") val canMerge: Boolean = false,
  val conflicts: List<String> = emptyList(),
  val base: String = "",
  val ahead: Int = 0,
  val behind: Int = 0,
)
