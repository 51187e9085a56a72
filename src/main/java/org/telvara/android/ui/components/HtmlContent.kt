/*
 * Renders a post or comment body in a classic TextView hosted in Compose, choosing between
 * HtmlCompat parsing and Markwon's Markdown rendering by a tag regex. On the HTML path, img tags
 * that carry alt text are first rewritten into links under a private prefix. After parsing, those
 * link spans are swapped for ClickableSpans that pass the alt text to a callback. Colour, line
 * limit, ellipsis and click handling are set in update, so each update applies their latest values
 * to the view.
 */
package org.telvara.android.ui.components

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import io.noties.markwon.Markwon

/**
 * Post or comment text: HTML (as feeds bring it) or else Markdown, in a TextView. Images in HTML
 * become a tappable picture sign that hands their alt text to [showAlt].
 */
@Composable
fun HtmlContent(
    html: String,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    onClick: (() -> Unit)? = null,
    showAlt: ((String) -> Unit)? = null,
    onViewCreated: ((TextView) -> Unit)? = null,
) {
    val context = LocalContext.current
    // One Markwon instance per Context, kept across recompositions and rebuilt only when the
    // Context changes.
    val markwon = remember(context) { Markwon.create(context) }
    // The content colour is read during composition and captured by update, which applies it to
    // the TextView.
    val color = LocalContentColor.current.toArgb()
    AndroidView(
        factory = { TextView(it).also { tv -> onViewCreated?.invoke(tv) } },
        modifier = modifier,
        update = { tv ->
            tv.setTextColor(color)
            tv.maxLines = maxLines
            tv.ellipsize = if (maxLines == Int.MAX_VALUE) null else TextUtils.TruncateAt.END
            if (looksLikeHtml(html)) {
                // LinkMovementMethod is what lets taps reach the spans, both ordinary URLSpans and
                // the alt ClickableSpans.
                tv.text = htmlWithAlt(html, showAlt)
                tv.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // Markwon parses the Markdown and sets the result on the view itself.
                markwon.setMarkdown(tv, html)
            }
            tv.setOnClickListener(onClick?.let { { _: View -> it() } })
            tv.isClickable = onClick != null || tv.movementMethod != null
        },
    )
}

/**
 * A listed tag name counts only when a word boundary follows it: "<p>" and "<br/>" match, but
 * "<pre>" does not, because there is no boundary between p and r. Plain text such as "a < b" has a
 * space after "<" and so is treated as Markdown.
 */
internal fun looksLikeHtml(text: String): Boolean = Regex("<(p|br|div|a|img|b|i|em|strong|ul|ol|li|h[1-6])\\b", RegexOption.IGNORE_CASE).containsMatchIn(text)

private const val ALT_SCHEME = "mochi-alt:"

/** Each `<img alt="…">` becomes a picture sign whose tap shows the alt text. */
internal fun htmlWithAlt(html: String, showAlt: ((String) -> Unit)?): Spannable {
    // Only non-empty, double-quoted alt attributes are caught; an img without one is left as it is
    // for HtmlCompat.
    val marked = Regex("<img[^>]*?\\balt=\"([^\"]+)\"[^>]*>", RegexOption.IGNORE_CASE)
        .replace(html) {
            // The alt value may hold entities such as &amp;, so it is decoded as HTML to plain
            // text before it is URI-encoded into the href.
            val alt = HtmlCompat.fromHtml(it.groupValues[1], HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
            "<a href=\"$ALT_SCHEME${android.net.Uri.encode(alt)}\">\uD83D\uDDBC</a>"
        }
    // trimEnd drops trailing whitespace, such as the newlines a final block element leaves behind.
    val text = SpannableString(HtmlCompat.fromHtml(marked, HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd())
    for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
        if (!span.url.startsWith(ALT_SCHEME)) continue
        // Uri.decode reverses the encode done in the rewrite, so alt text with spaces or quotes
        // comes back intact.
        val alt = android.net.Uri.decode(span.url.removePrefix(ALT_SCHEME))
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        // The URLSpan is removed so that a tap does not also try to open the prefixed href as a
        // link.
        text.removeSpan(span)
        text.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) { showAlt?.invoke(alt) }
            },
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }
    return text
}
