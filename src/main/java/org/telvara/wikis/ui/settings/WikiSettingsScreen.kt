/*
 * Renders a wiki's settings screen as a top bar, a row of tabs and the content of the selected
 * tab, all driven by a shared WikiSettingsViewModel. The view model's uiState supplies the wiki
 * shown in the title and decides which tabs exist, and its snackbar flow drives one-off messages.
 * The selected tab is not held locally. It comes from the "tab" argument of the current navigation
 * back stack entry, so choosing a tab navigates rather than setting state. Every tab composable
 * receives the same model instance.
 */
package org.telvara.wikis.ui.settings

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import org.telvara.wikis.R

/**
 * Wiki settings hub.
 *
 * Tabs: Settings | Redirects | Access | Replicas (Replicas hidden when wiki.source != null).
 *
 * @param navController NavController for navigation.
 * @param model injected via hiltViewModel().
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WikiSettingsScreen(
    navController: NavController,
    model: WikiSettingsViewModel = hiltViewModel(),
) {
    // Recomposes whenever the view model emits a new state; wiki stays null until loaded, which
    // affects both the title and the tab list.
    val uiState by model.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Collect snackbar events from the view model.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this collector once and keeps it for the screen's time in
        // composition, so events are handled one at a time in emission order.
        model.snackbar.collect { event ->
            val msg = when (event) {
                is WikiSettingsSnackbar.Snackbar -> event.message
                is WikiSettingsSnackbar.ShowTombstoneSnackbar -> {
                    // A tombstone event becomes a quoted title, with "(untitled)" when the title
                    // is null, followed by the summary only if the summary is neither null nor
                    // blank.
                    val entry = event.entry
                    if (!entry.summary.isNullOrBlank())
                        "Tombstoned: \"${entry.title ?: "(untitled)"}\" — \"${entry.summary}\""
                    else
                        "Tombstoned: \"${entry.title ?: "(untitled)"}\""
                }
                is WikiSettingsSnackbar.ShowToast -> {
                    // Toasts bypass the snackbar host entirely.
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                    // Returns only from this event's lambda, so no snackbar is shown for it while
                    // collection continues with the next event.
                    return@collect
                }
            }
            // showSnackbar suspends until the snackbar is dismissed or times out, so later events
            // wait behind it.
            snackbarHostState.showSnackbar(msg)
        }
    }

    val wikiId = model.wikiId
    val wiki = uiState.wiki

    // Determine visible tabs: Replicas hidden when wiki.source != null.
    val tabKeys: List<SettingsTabKey> = buildList {
        add(SettingsTabKey.Settings)
        add(SettingsTabKey.Redirects)
        add(SettingsTabKey.Access)
        // While the wiki is still null, source is also null, so Replicas is listed until a loaded
        // wiki with a non-null source removes it.
        if (wiki?.source != null) { /* replicas hidden */ } else add(SettingsTabKey.Replicas)
    }

    val backStackEntry by navController.currentBackStackEntryAsState()
    // An explicit tab argument on the current route wins. model.initialTab is used only when the
    // entry has no such argument.
    val routeTab = backStackEntry?.arguments?.getString("tab") ?: model.initialTab
    // Any route key that matches no visible tab falls back to Settings. For example, a Replicas
    // route key once Replicas is hidden selects Settings instead.
    val activeTab = tabKeys.find { it.routeKey == routeTab } ?: SettingsTabKey.Settings
    // activeTab is always drawn from tabKeys or is Settings, which is always added, so this index
    // is a valid position in the row.
    val selectedIndex = tabKeys.indexOf(activeTab).coerceAtLeast(0)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = uiState.wiki?.name ?: stringResource(R.string.wikis_settings_title),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The spinner replaces the tabs only on first load. Once a wiki is present, later
            // reloads keep the tabs on screen.
            if (uiState.isLoading && uiState.wiki == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                TabRow(
                    selectedTabIndex = selectedIndex,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Each tab writes its choice into the route's tab argument, which line-level
                    // logic above reads back to pick activeTab.
                    tabKeys.forEach { tabKey ->
                        Tab(
                            selected = activeTab == tabKey,
                            onClick = {
                                navController.navigate("wikis/$wikiId/settings?tab=${tabKey.routeKey}") {
                                    // The settings entry on top takes the new tab in place, so
                                    // switching tabs does not grow the back stack.
                                    launchSingleTop = true
                                }
                            },
                            text = { Text(tabKey.label) },
                        )
                    }
                }

                // Tab content.
                when (activeTab) {
                    SettingsTabKey.Settings -> SettingsTab(
                        navController = navController,
                        model = model,
                        onNavigateBack = { navController.navigate("wikis") { popUpTo("wikis") { inclusive = false } } },
                    )
                    SettingsTabKey.Redirects -> RedirectsTab(model = model)
                    SettingsTabKey.Access -> AccessTab(model = model)
                    // Reachable only when Replicas is in tabKeys, because activeTab is always one
                    // of the visible tabs or Settings.
                    SettingsTabKey.Replicas -> ReplicasTab(model = model)
                }
            }
        }
    }
}
