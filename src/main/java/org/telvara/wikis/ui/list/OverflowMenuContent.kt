/*
 * Renders the overflow menu's RSS entry, which toggles an inline submenu, and turns a submenu
 * choice into a background copy of an RSS URL. Both menu flags are MutableState objects passed in
 * by the caller, so clearing them here closes the same menu that TopBarActions draws. A selection
 * closes both menus first and only then launches RssUrlCopyAction on drawerScope, so the snackbar
 * result shows after the menu is gone.
 */
package org.telvara.wikis.ui.list

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Inner content of the overflow: the RSS item + its submenu. */
internal class OverflowMenuContent(
    private val drawerScope: CoroutineScope,
    private val viewModel: WikiListViewModel,
    private val context: Context,
    private val clipboardLabel: String,
    private val rssCopiedMessage: String,
    private val rssFailedMessage: String,
    private val rssSubmenuOpen: MutableState<Boolean>,
    private val showOverflow: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) {
    /**
     * Declared as a ColumnScope extension so it can be called inside DropdownMenu's column content
     * through with(...).
     */
    @Composable
    operator fun ColumnScope.invoke() {
        DropdownMenuItem(
            text = { Text("RSS") },
            onClick = { rssSubmenuOpen.value = !rssSubmenuOpen.value },
            leadingIcon = { Icon(Icons.Default.Link, contentDescription = null) },
            trailingIcon = { Icon(Icons.Default.ChevronRight, contentDescription = null) },
        )

        // The submenu items appear below the RSS item only while this flag is true, and tapping
        // RSS again hides them.
        if (rssSubmenuOpen.value) {
            val handleSelect: (String) -> Unit = { mode ->
                showOverflow.value = false
                rssSubmenuOpen.value = false
                drawerScope.launch {
                    // A new action object is built for each selection and captures the chosen
                    // mode; run suspends until the URL result is handled and the snackbar is
                    // shown.
                    RssUrlCopyAction(
                        viewModel = viewModel,
                        mode = mode,
                        context = context,
                        clipboardLabel = clipboardLabel,
                        snackbarHostState = snackbarHostState,
                        rssCopiedMessage = rssCopiedMessage,
                        rssFailedMessage = rssFailedMessage,
                    ).run()
                }
            }
            RssSubmenu(onSelect = handleSelect)
        }
    }
}
