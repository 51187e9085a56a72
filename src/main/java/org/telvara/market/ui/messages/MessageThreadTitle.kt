/*
 * Shows the given name on one line, cut with an ellipsis if it is too long.
 */
package org.telvara.market.ui.messages

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun MessageThreadTitle(otherName: String) {
    Text(
        text = otherName,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
