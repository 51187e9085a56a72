/*
 * Builds the rows of the navigation drawer: four fixed entries, plus a suggested-interests row
 * that exists only while the view model's suggestion list is non-empty. Every row launches the
 * drawer's close in drawerScope and, in the same click, either calls a caller callback or sets one
 * of the caller-owned MutableState flags to true. The flags are only ever raised here, and nothing
 * in this function sets them back to false.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Drawer entries: each click closes the drawer and then performs its action.
@Composable
internal fun FeedScreenDrawerItems(
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    onNavigateToFindFeeds: () -> Unit,
    viewModel: FeedViewModel,
    onLogout: () -> Unit,
    showDefaultSortDialog: MutableState<Boolean>,
    showSuggestedInterests: MutableState<Boolean>,
    showAbout: MutableState<Boolean>,
) {
    ListItem(
        headlineContent = { Text("Find feeds") },
        modifier = Modifier.clickable {
            // launch returns at once, so the action on the next line runs while the drawer is
            // still closing rather than after it has closed.
            drawerScope.launch { drawerState.close() }
            onNavigateToFindFeeds()
        },
        leadingContent = { Icon(Icons.Default.Search, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
    ListItem(
        headlineContent = { Text("Default sort") },
        modifier = Modifier.clickable {
            drawerScope.launch { drawerState.close() }
            showDefaultSortDialog.value = true
        },
        leadingContent = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
    // collectAsState subscribes during composition, so any change to the suggestion list
    // recomposes this function and adds or removes the row below.
    val suggestedInterests = viewModel.suggestedInterests.collectAsState()
    // Only offered while there are suggestions to review
    if (suggestedInterests.value.isNotEmpty()) {
        // The supporting text reads the same state, so the count shown, for example "3
        // suggestions" for three items, follows the list as it changes.
        ListItem(
            headlineContent = { Text("Suggested interests") },
            modifier = Modifier.clickable {
                drawerScope.launch { drawerState.close() }
                showSuggestedInterests.value = true
            },
            supportingContent = { Text("${suggestedInterests.value.size} suggestions") },
            leadingContent = { Icon(Icons.Default.Star, contentDescription = null) },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        )
    }
    // Log out comes after the conditional row, so its position moves by one depending on whether
    // there are suggestions.
    ListItem(
        headlineContent = { Text("Log out") },
        modifier = Modifier.clickable {
            drawerScope.launch { drawerState.close() }
            onLogout()
        },
        leadingContent = { Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
    // About follows the same pattern as Default sort: it closes the drawer and sets showAbout
    // instead of calling a callback.
    ListItem(
        headlineContent = { Text("About") },
        modifier = Modifier.clickable {
            drawerScope.launch { drawerState.close() }
            showAbout.value = true
        },
        leadingContent = { Icon(Icons.Default.Info, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}
