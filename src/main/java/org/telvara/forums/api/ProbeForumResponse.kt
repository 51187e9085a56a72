package org.telvara.forums.api

import com.google.gson.annotations.SerializedName

/** `ProbeForumResponse` DTO. */
data class ProbeForumResponse(
    val id: String = "",
    val name: String = "",
    val fingerprint: String = "",
    @SerializedName("class") val klass: String = "",
    val server: String = "",
)
