/*
 * Renders three navigation drawer entries: find forums, logout and about. Each click handler
 * starts closing the drawer in the supplied coroutine scope and then, without waiting, either
 * calls the caller's callback or sets the shared about flag to true. Handlers are kept with
 * remember, so the same lambda is reused across recompositions while its keys stay equal.
 */
package org.telvara.forums.ui.forum

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.ManageSearch
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.forums.R

@Composable
internal fun DrawerItems(
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    onFindForums: () -> Unit,
    onLogout: () -> Unit,
    showAbout: MutableState<Boolean>,
) {
    // Rebuilt only when the scope, drawer state or callback changes; otherwise clickable keeps
    // getting the same lambda instance.
    val onFindClick = remember(drawerScope, drawerState, onFindForums) {
        {
            // launch returns at once, so onFindForums runs while the drawer is still animating
            // closed.
            drawerScope.launch { drawerState.close() }
            onFindForums()
        }
    }
    // The transparent container lets the drawer sheet's own background show behind each entry.
    ListItem(
        headlineContent = { Text(stringResource(R.string.forums_list_find)) },
        modifier = Modifier.clickable(onClick = onFindClick),
        leadingContent = {
            Icon(
                Icons.AutoMirrored.Filled.ManageSearch,
                contentDescription = stringResource(R.string.forums_list_find),
            )
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
    val onLogoutClick = remember(drawerScope, drawerState, onLogout) {
        {
            drawerScope.launch { drawerState.close() }
            onLogout()
        }
    }
    ListItem(
        headlineContent = { Text(stringResource(R.string.forums_list_logout)) },
        modifier = Modifier.clickable(onClick = onLogoutClick),
        leadingContent = {
            Icon(
                Icons.AutoMirrored.Filled.Logout,
                contentDescription = stringResource(R.string.forums_list_logout),
            )
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
    // Only the scope and drawer state are keys, so the flag is written through the MutableState
    // captured when this lambda was first remembered.
    val onAboutClick = remember(drawerScope, drawerState) {
        {
            drawerScope.launch { drawerState.close() }
            showAbout.value = true
        }
    }
    // Title and icon description come from the org.telvara.android R class, not this module's R.
    ListItem(
        headlineContent = { Text(stringResource(org.telvara.android.R.string.about_title)) },
        modifier = Modifier.clickable(onClick = onAboutClick),
        leadingContent = {
            Icon(
                Icons.Default.Info,
                contentDescription = stringResource(org.telvara.android.R.string.about_title),
            )
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}
