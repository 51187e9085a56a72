/*
 * Shows the create-feed button's label, replacing the text with a small spinner while a creation
 * is in progress.
 */
package org.telvara.feeds.ui.feedlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.feeds.R

internal class CreateFeedDialogButtonContent(
    private val isCreating: State<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // Reading isCreating.value inside the composable subscribes to it, so toggling the state
        // recomposes the button and switches between spinner and label.
        if (isCreating.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text(stringResource(R.string.feeds_create))
        }
    }
}
