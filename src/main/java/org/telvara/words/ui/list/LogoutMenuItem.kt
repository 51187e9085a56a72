package org.telvara.words.ui.list

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The "Logout" entry in the list-screen overflow menu. Closes the menu, then
 *  invokes [onLogout]. */
internal class LogoutMenuItem(
    private val onLogout: () -> Unit,
    private val showOverflow: MutableState<Boolean>,
) {
    /**
     * As a ColumnScope extension, this can only be called inside a column's content, such as a
     * DropdownMenu's.
     */
    @Composable
    fun ColumnScope.Content() {
        // The menu is hidden before onLogout runs, so it is already closed whatever onLogout does
        // next.
        DropdownMenuItem(
            text = { },
            onClick = {
                showOverflow.value = false
                onLogout()
            },
            leadingIcon = { },
        )
    }
}
