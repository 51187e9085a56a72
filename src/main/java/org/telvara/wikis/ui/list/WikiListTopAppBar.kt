/*
 * Assembles the list screen's Material 3 top app bar from a fixed "Wikis" title, the drawer toggle
 * as its navigation icon, and the overflow actions. It holds no state of its own. The drawer
 * state, both menu flags, the view model, the snackbar host, and the clipboard and message strings
 * all pass straight through to WikiListNavigationIcon and TopBarActions, which build and run the
 * RSS copy flow. TopAppBar is experimental in Material 3, which is why the opt-in is needed.
 */
package org.telvara.wikis.ui.list

import android.content.Context
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Top app bar with drawer-toggle hamburger + "Wikis" title + overflow (RSS) actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongParameterList")
internal class WikiListTopAppBar(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val showOverflow: MutableState<Boolean>,
    private val rssSubmenuOpen: MutableState<Boolean>,
    private val viewModel: WikiListViewModel,
    private val context: Context,
    private val clipboardLabel: String,
    private val rssCopiedMessage: String,
    private val rssFailedMessage: String,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        // Both helper objects are created on every recomposition and invoked at once.
        // TopBarActions is called through with(...) because its invoke is a RowScope extension,
        // and the actions slot supplies that scope.
        TopAppBar(
            title = { Text("Wikis") },
            navigationIcon = {
                WikiListNavigationIcon(drawerScope, drawerState)()
            },
            actions = {
                with(
                    TopBarActions(
                        showOverflow = showOverflow,
                        rssSubmenuOpen = rssSubmenuOpen,
                        drawerScope = drawerScope,
                        viewModel = viewModel,
                        context = context,
                        clipboardLabel = clipboardLabel,
                        rssCopiedMessage = rssCopiedMessage,
                        rssFailedMessage = rssFailedMessage,
                        snackbarHostState = snackbarHostState,
                    ),
                ) { invoke() }
            },
        )
    }
}
