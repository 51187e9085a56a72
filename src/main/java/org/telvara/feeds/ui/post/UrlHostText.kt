/*
 * Shows the URL host on one line, ending overflowing text with an ellipsis.
 */
package org.telvara.feeds.ui.post

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun UrlHostText(
    urlHost: String,
) {
  Text(text = urlHost,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1)
}
