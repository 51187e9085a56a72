/*
 * Draws an add icon button in a row. Its click only sets the shared dialog flag to true, so
 * showing the dialog is left to whatever reads that state.
 */
package org.telvara.wikis.ui.redirects

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import org.telvara.wikis.R

internal class AddButtonContent(private val showAddDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Remembered without keys, so recomposition reuses the same click lambda.
        val onClick: () -> Unit = remember { { showAddDialog.value = true } }
        TextButton(onClick = onClick) {
            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.wikis_redirects_add))
        }
    }
}
