/*
 * Supplies the items of the top bar's overflow dropdown, a single logout entry, and writes to the
 * same showOverflow state that controls whether that dropdown is expanded.
 */
package org.telvara.projects.ui.projectlist

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OverflowMenuContent(
    private val onLogout: () -> Unit,
    private val showOverflow: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // A click sets showOverflow to false before calling onLogout, so the menu is collapsed
        // before the logout callback runs.
        DropdownMenuItem(
            text = { Text("Logout") },
            onClick = {
                showOverflow.value = false
                onLogout()
            },
            leadingIcon = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) },
        )
    }
}
