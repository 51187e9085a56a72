/*
 * Chooses the subscribe button's inner content from a single flag: a small spinner while a request
 * is pending, otherwise the subscribe label.
 */
package org.telvara.wikis.ui.find

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.R

@Composable
internal fun RowScope.DirectoryEntryButtonContent(isPending: Boolean) = if (isPending) {
    // The spinner is fixed at 18dp with a 2dp stroke.
    CircularProgressIndicator(
        modifier = Modifier.size(18.dp),
        strokeWidth = 2.dp,
    )
} else {
    Text(stringResource(R.string.common_subscribe))
}
