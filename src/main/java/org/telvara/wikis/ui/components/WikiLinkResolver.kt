package org.telvara.wikis.ui.components

import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import io.noties.markwon.LinkResolver

/**
 * Markwon [LinkResolver] for wiki content:
 *
 *  1. Internal relative links → strip query + fragment → navigate.
 *  2. Resolved URLs containing `/attachments/` → full-screen image viewer.
 *  3. Otherwise → Custom Tabs.
 *
 * The attachment check runs on the URL returned by
 * [WikiContextValue.resolveAttachmentUrl].
 */
internal class WikiLinkResolver(
    private val wiki: WikiContextValue,
    private val onInternalLink: (slug: String) -> Unit,
    private val onImageLink: (imageUrl: String) -> Unit,
) : LinkResolver {

    /**
     * A link is handled by exactly one branch: internal navigation, the image viewer, or Custom
     * Tabs.
     */
    override fun resolve(view: View, link: String) {
        // Internal-relative links are passed on without fragment and query.
        if (isInternalRelative(link)) {
            // The fragment and query are cut off: "guide/setup?tab=2#intro" becomes "guide/setup".
            val stripped = link.substringBefore('#').substringBefore('?')
            // A fragment-only link such as "#top" strips to empty and falls through to the
            // external path.
            if (stripped.isNotEmpty()) {
                onInternalLink(stripped)
                return
            }
        }

        val resolved = wiki.resolveAttachmentUrl(link)

        // Image attachment → full-screen viewer.
        if (resolved.contains("/attachments/")) {
            onImageLink(resolved)
            return
        }

        // Anything else → Custom Tabs; failures are ignored.
        try {
            val tabs = CustomTabsIntent.Builder().build()
            tabs.launchUrl(view.context, Uri.parse(resolved))
        } catch (_: Exception) {
            // ignore
        }
    }
}
