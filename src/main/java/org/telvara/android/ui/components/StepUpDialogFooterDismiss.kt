package org.telvara.android.ui.components

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.telvara.android.R

private class StepUpDialogFooterDismiss(
    private val onDismiss: () -> Unit,
    private val busy: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * Cancel is disabled while busy is true, so the dialog cannot be dismissed during a request.
     */
    @Composable
    override fun invoke() {
        TextButton(onClick = onDismiss, enabled = !busy.value) {
            Text(stringResource(R.string.cancel))
        }
    }
}
