package org.telvara.android.model

import com.google.gson.annotations.SerializedName

data class Attachment(
    val id: String,
    val name: String? = null,
    val url: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
)

/** An absolute URL stays as it is; a path is joined to the server URL with exactly one slash. */
fun resolveAttachmentUrl(serverUrl: String, path: String): String =
    if (path.startsWith("http://") || path.startsWith("https://")) {
        path
    } else {
        serverUrl.trimEnd('/') + "/" + path.trimStart('/')
    }

@JvmName("resolveAttachmentUrlOn")
fun String.resolveAttachmentUrl(path: String): String = resolveAttachmentUrl(this, path)
