/*
 * Shows the shared empty-state layout with a search-off icon, the given title and an outlined
 * button, labeled with the common back string, that calls onBack.
 */
package org.telvara.android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.android.R

@Composable
fun NotFoundState(title: String, onBack: () -> Unit) {
    EmptyState(
        icon = Icons.Default.SearchOff,
        title = title,
        action = {
            OutlinedButton(onClick = onBack) { Text(stringResource(R.string.common_back)) }
        },
    )
}
