/*
 * Draws the top bar's trailing overflow button and its dropdown, whose body is
 * OverflowMenuContent. Two shared MutableState flags drive what is visible: showOverflow expands
 * the dropdown and rssSubmenuOpen expands the RSS items inside it. Both ways of closing the menu,
 * dismissal here and a selection in OverflowMenuContent, reset both flags, so the submenu never
 * reopens already expanded.
 */
package org.telvara.wikis.ui.list

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import kotlinx.coroutines.CoroutineScope

/** Trailing actions: overflow menu with RSS submenu. */
internal class TopBarActions(
    private val showOverflow: MutableState<Boolean>,
    private val rssSubmenuOpen: MutableState<Boolean>,
    private val drawerScope: CoroutineScope,
    private val viewModel: WikiListViewModel,
    private val context: Context,
    private val clipboardLabel: String,
    private val rssCopiedMessage: String,
    private val rssFailedMessage: String,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Rebuilt on each recomposition; it keeps no state of its own beyond references to the
        // shared flags and the values it passes on.
        val overflowContent = OverflowMenuContent(
            drawerScope = drawerScope,
            viewModel = viewModel,
            context = context,
            clipboardLabel = clipboardLabel,
            rssCopiedMessage = rssCopiedMessage,
            rssFailedMessage = rssFailedMessage,
            rssSubmenuOpen = rssSubmenuOpen,
            showOverflow = showOverflow,
            snackbarHostState = snackbarHostState,
        )
        Box(contentAlignment = Alignment.TopStart) {
            // The remembered lambda only sets showOverflow, and the DropdownMenu below reads that
            // flag to expand.
            IconButton(onClick = remember { { showOverflow.value = true } }) {
                Icon(Icons.Default.MoreVert, contentDescription = "More options")
            }
            // Tapping outside or pressing back clears both flags, the same reset
            // OverflowMenuContent performs after a selection.
            DropdownMenu(
                expanded = showOverflow.value,
                onDismissRequest = {
                    showOverflow.value = false
                    rssSubmenuOpen.value = false
                },
                content = { with(overflowContent) { invoke() } },
            )
        }
    }
}
