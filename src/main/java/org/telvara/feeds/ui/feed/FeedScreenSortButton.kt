/*
 * Shows a Cancel text button that closes the default-sort dialog by setting its shown flag to
 * false.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

@Composable
internal fun FeedScreenSortButton(showDefaultSortDialog: MutableState<Boolean>) {
    // Remembered without keys, so it keeps writing to the holder passed in at first composition.
    val onDismiss = remember { { showDefaultSortDialog.value = false } }
    TextButton(onClick = onDismiss) {
        Text(stringResource(org.telvara.android.R.string.common_cancel))
    }
}
