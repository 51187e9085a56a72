/*
 * Builds the list screen's top bar with a title, a menu button that opens the navigation drawer,
 * and a notifications button whose click action comes from the caller.
 */
package org.telvara.chess.ui.list

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.chess.R

class ChessGameListTopAppBar(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onOpenNotifications: () -> Unit,
) {
    /**
     * Material 3 marks TopAppBar as experimental, hence the opt-in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { Text(stringResource(R.string.chess_app_title)) },
            navigationIcon = {
                IconButton(
                    onClick = { drawerScope.launch { drawerState.open() } },
                ) {
                    Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.chess_open_sidebar))
                }
            },
            actions = {
                IconButton(
                    onClick = onOpenNotifications,
                ) {
                    // This label comes from the shared android module's resources rather than the
                    // chess R, hence the fully qualified name.
                    Icon(Icons.Filled.Notifications, contentDescription = stringResource(org.telvara.android.R.string.common_notifications))
                }
            },
        )
    }
}
