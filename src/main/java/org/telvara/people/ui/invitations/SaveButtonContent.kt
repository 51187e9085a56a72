package org.telvara.people.ui.invitations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.people.R

/**
 * Save button content of the invite settings dialog; shows a small spinner
 * in front of the label while saving.
 */
private class SaveButtonContent(private val isSaving: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        if (isSaving) {
            CircularProgressIndicator(
                modifier = Modifier
                    .height(16.dp)
                    .padding(end = 8.dp),
                strokeWidth = 2.dp,
            )
        }
        Text(stringResource(R.string.people_common_save))
    }
}
