package org.telvara.people.ui.groups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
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
import org.telvara.android.ui.components.NotificationBell
import org.telvara.people.R

/**
 * open() suspends but onClick cannot, so the click is launched in drawerScope, which must stay
 * active while the bar is shown.
 */
private class GroupsTopAppBarContent(
  private val drawerScope: CoroutineScope,
  private val drawerState: DrawerState,
  private val onOpenNotifications: () -> Unit,
) {
  /**
   * TopAppBar is experimental in Material 3, so this opt-in is needed to compile.
   */
  @OptIn(ExperimentalMaterial3Api::class)
  @Composable
  operator fun invoke() {
    TopAppBar(
      title = { Text(stringResource(R.string.people_title_groups)) },
      navigationIcon = {
        IconButton(onClick = { drawerScope.launch { drawerState.open() } }) {
          // The menu icon has no visible text, so screen readers use this description.
          Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.people_open_menu))
        }
      },
      actions = { NotificationBell(onOpenNotifications) },
    )
  }
}
