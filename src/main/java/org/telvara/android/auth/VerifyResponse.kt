/*
 * Gson reads the has_identity JSON field into hasIdentity. The other fields use their own names.
 */
package org.telvara.android.auth

import com.google.gson.annotations.SerializedName

data class VerifyResponse(
    @SerializedName("has_identity") val hasIdentity: Boolean = true,
    val name: String? = null,
    val mfa: Boolean? = null,
    val partial: String? = null,
    val remaining: List<String>? = null,
)
