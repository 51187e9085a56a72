/*
 * Shows the unsubscribe action in the theme's error color, with in-progress text while the flag is
 * true.
 */
package org.telvara.wikis.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.telvara.wikis.R

@Composable
internal fun RowScope.UnsubscribeLabel(unsubscribingState: MutableState<Boolean>) {
    Text(
        text = if (unsubscribingState.value) {
            stringResource(R.string.wikis_unsubscribing)
        } else {
            stringResource(R.string.wikis_unsubscribe_action)
        },
        color = MaterialTheme.colorScheme.error,
    )
}
