/*
 * Chooses the regenerate slot's content from one flag set at construction. The shown control
 * changes only when a new instance is created with another value.
 */
package org.telvara.settings.ui.interests

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.settings.R

/**
 * Trailing slot for the summary card's regenerate control: a small spinner while
 * regenerating, otherwise the refresh icon.
 */
internal class SummaryCardRegenerateContent(
    private val isRegenerating: Boolean,
) {
    @Composable
    fun Content() {
        if (isRegenerating) {
            // The spinner is shrunk to 18 dp with a thin 2 dp stroke, well below the default
            // indicator size, and it carries no content description.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            // The refresh icon's label comes from this settings module's own string resources.
            Icon(
                Icons.Default.Refresh,
                contentDescription = stringResource(R.string.interests_summary_regenerate),
            )
        }
    }
}
