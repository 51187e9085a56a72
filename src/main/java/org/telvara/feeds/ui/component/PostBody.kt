package org.telvara.feeds.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.telvara.android.ui.components.HtmlContent
import org.telvara.feeds.model.Post

/**
 * Renders a post's content, using the RSS `title` as a bold heading when
 * the body is prefixed with it. When a [maxLines] limit is requested the
 * heading is limited to three lines.
 */
@Composable
fun PostBody(
    post: Post,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    fontSize: TextUnit = 18.sp,
    spacing: Dp = 4.dp,
    onClick: (() -> Unit)? = null,
) {
    // A missing data or rss block yields an empty title, so the body renders whole.
    val rssTitle = post.data?.rss?.title.orEmpty()
    val title = rssTitle.trim()
    val body = post.body

    // fontSize only applies to the title heading.
    // Tap-to-view-alt state: alt-bearing images open a dialog showing the
    // alt text. Shared across the single-block and split-body paths below.
    var altText by remember { mutableStateOf<String?>(null) }
    val showAlt: (String) -> Unit = { altText = it }

    // A truncated view limits the heading to three lines.
    val truncated = maxLines != Int.MAX_VALUE
    val split = when {
        title.isEmpty() -> null
        // The prefix test and cut use the untrimmed title, so "Hi" with body "Hi\n text" leaves
        // "text"; a title that is blank after trimming never splits.
        !body.startsWith(rssTitle) -> null
        else -> body.substring(rssTitle.length).trimStart('\n', ' ')
    }

    if (split == null) {
        HtmlContent(body, modifier, maxLines, onClick, showAlt)
    } else {
        Column(modifier) {
            Text(
                text = title,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                maxLines = if (truncated) 3 else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
            )
            // A body equal to the title leaves an empty remainder: only the heading shows, with no
            // spacer.
            if (split.isNotEmpty()) {
                Spacer(Modifier.height(spacing))
                // maxLines applies to the remainder alone, so the heading's up to three lines come
                // on top of it.
                HtmlContent(
                    split,
                    Modifier.fillMaxWidth(),
                    maxLines,
                    onClick,
                    showAlt,
                )
            }
        }
    }

    // The dialog stays up while altText is non-null; dismissing or OK clears it.
    altText?.let { alt ->
        AlertDialog(
            onDismissRequest = { altText = null },
            confirmButton = {
                TextButton(onClick = { altText = null }) { Text("OK") }
            },
            text = { Text(alt) },
        )
    }
}
