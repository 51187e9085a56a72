/*
 * Copies each picked document into its own new cache directory, skipping any document that cannot
 * be opened.
 */
package org.telvara.wikis.ui.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Copies picked documents into the cache under their own names, so they can be sent as files. */
fun copyToCache(context: Context, uris: List<Uri>): List<File> = uris.mapNotNull { uri ->
    val resolver = context.contentResolver
    // The name comes from the display name, else the URI's last segment, cut after any slash or
    // backslash. An empty name, "." or ".." becomes "attachment".
    val name = (runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null }
    }.getOrNull() ?: uri.lastPathSegment)?.substringAfterLast('/')?.substringAfterLast('\\')
        ?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "attachment"
    // A new directory per document keeps equal names from overwriting each other.
    val dir = File(context.cacheDir, "picked/${System.nanoTime()}").apply { mkdirs() }
    resolver.openInputStream(uri)?.use { input -> File(dir, name).also { file -> file.outputStream().use { input.copyTo(it) } } }
}
