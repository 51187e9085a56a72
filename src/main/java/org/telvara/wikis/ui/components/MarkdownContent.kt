package org.telvara.wikis.ui.components

import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import coil3.compose.AsyncImage
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.LinkResolver
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration

/** A heading of a page, for its table of contents; [id] is the heading's anchor. */
data class TocHeading(val id: String, val text: String, val level: Int)

private val headingLine = Regex("""^(#{1,6})\s+(.+?)\s*#*\s*$""")
private val imageLink = Regex("""!\[[^\]]*]\(([^)\s]+)""")

/** The headings (outside code fences) and image addresses of a Markdown source. */
internal fun parseDocument(markdown: String): ParsedDocument {
    val headings = mutableListOf<TocHeading>()
    var inFence = false
    for (line in markdown.lines()) {
        if (line.trimStart().startsWith("```")) inFence = !inFence
        if (inFence) continue
        val m = headingLine.matchEntire(line) ?: continue
        val text = m.groupValues[2]
        val base = text.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
        // A repeated heading gets a numbered anchor, so each id stays unique.
        val id = generateSequence(0) { it + 1 }.map { if (it == 0) base else "$base-$it" }.first { c -> headings.none { it.id == c } }
        headings += TocHeading(id, text, m.groupValues[1].length)
    }
    return ParsedDocument(headings, imageLink.findAll(markdown).map { it.groupValues[1] }.toList())
}

/**
 * Page Markdown rendered by Markwon. Inside a wiki, links go through [WikiLinkResolver]: pages to
 * [onLinkClick], attachments to a full-screen image, the rest to a browser tab; elsewhere every link
 * goes to [onLinkClick]. Reports the headings and, once laid out, their tops in pixels.
 */
@Composable
fun MarkdownContent(
    content: String,
    tags: List<String> = emptyList(),
    onHeadingsExtracted: (List<TocHeading>) -> Unit = {},
    onHeadingPositions: (Map<String, Int>) -> Unit = {},
    onLinkClick: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val wiki = LocalWikiContext.current
    val onLink by rememberUpdatedState(onLinkClick)
    var image by remember { mutableStateOf<String?>(null) }
    val markwon = remember(context, wiki) {
        val resolver: LinkResolver = if (wiki != null) {
            WikiLinkResolver(wiki, onInternalLink = { onLink(it) }, onImageLink = { image = it })
        } else {
            LinkResolver { _, link -> onLink(link) }
        }
        Markwon.builder(context).usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                builder.linkResolver(resolver)
            }
        }).build()
    }
    val document = remember(content) { parseDocument(content) }
    val headingsChanged by rememberUpdatedState(onHeadingsExtracted)
    val positionsChanged by rememberUpdatedState(onHeadingPositions)
    LaunchedEffect(document) { headingsChanged(document.headings) }
    val color = LocalContentColor.current.toArgb()
    AndroidView(
        factory = { TextView(it) },
        modifier = modifier.fillMaxWidth(),
        update = { tv ->
            tv.setTextColor(color)
            markwon.setMarkdown(tv, content)
            tv.post {
                val layout = tv.layout ?: return@post
                val text = tv.text.toString()
                positionsChanged(
                    document.headings.mapNotNull { h ->
                        text.indexOf(h.text).takeIf { it >= 0 }?.let { h.id to layout.getLineTop(layout.getLineForOffset(it)) }
                    }.toMap(),
                )
            }
        },
    )
    image?.let { url ->
        Dialog(onDismissRequest = { image = null }) {
            AsyncImage(model = url, contentDescription = url, modifier = Modifier.fillMaxWidth())
        }
    }
}
