/*
 * Fills the publish button's row. While publishing is in progress it shows a small spinner next to
 * the in-progress label; otherwise it shows only the publish label.
 */
package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.market.R

@Composable
internal fun RowScope.PublishButtonContent(state: State<EditUiState>) {
    // Only SAVING shows the busy content, and every other SaveStatus value shows the plain publish
    // text.
    if (state.value.publishStatus == SaveStatus.SAVING) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
        )
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.market_editor_publishing))
    } else {
        Text(stringResource(R.string.market_editor_publish))
    }
}
