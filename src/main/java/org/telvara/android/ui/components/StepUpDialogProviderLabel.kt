package org.telvara.android.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.android.R

private class StepUpDialogProviderLabel(
    private val provider: String,
) : @Composable (RowScope) -> Unit {
    /**
     * Fits a row-content slot; the RowScope is received but the text is placed without it.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            stringResource(
                R.string.stepup_continue_with,
                oauthLabel(provider),
            ),
        )
    }
}
