package org.telvara.wikis.ui.components

import androidx.compose.runtime.staticCompositionLocalOf
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPermissions

/** The wiki whose screens are showing; null outside a wiki. */
val LocalWikiContext = staticCompositionLocalOf<WikiContextValue?> { null }

data class WikiContextValue(
    val wikiId: String,
    val wiki: WikiInfo,
    val permissions: WikiPermissions,
    val serverUrl: String,
) {
    /** The wiki's own address on the server, ending with a slash. */
    val baseURL: String get() = "${serverUrl.trimEnd('/')}/wikis/$wikiId/-/"

    val wikiSlug: String? get() = wiki.fingerprint

    /** An absolute address for a link in a page: `attachments/<id>` is the wiki's, `/x` the server's. */
    fun resolveAttachmentUrl(link: String): String = when {
        "://" in link -> link
        link.startsWith("/") -> serverUrl.trimEnd('/') + link
        link.startsWith("attachments/") -> baseURL + link
        else -> link
    }
}

/** A link to a wiki page (`slug`, or `/wiki/slug`): no scheme, not a fragment, not an attachment. */
internal fun isInternalRelative(link: String): Boolean =
    !link.contains(':') && !link.startsWith("#") && !link.contains("attachments/")
