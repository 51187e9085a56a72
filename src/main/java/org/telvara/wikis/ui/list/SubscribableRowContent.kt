/*
 * Fills a row with a small progress spinner while isSubscribing is true, and with the subscribe
 * label otherwise. Its RowScope receiver means it must be called from inside a Row's content.
 */
package org.telvara.wikis.ui.list

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.wikis.R

@Composable
internal fun RowScope.SubscribableRowContent(
    isSubscribing: Boolean,
) {
    if (isSubscribing) {
        // The spinner is fixed at 16dp with a 2dp stroke instead of the indicator's default size.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
        )
    } else {
        Text(text = stringResource(R.string.wikis_subscribe_button))
    }
}
