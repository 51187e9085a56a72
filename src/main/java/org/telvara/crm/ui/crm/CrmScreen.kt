/*
 * Builds the CRM screen in Compose. An outer drawer lists CRMs from CrmListViewModel and wraps
 * either an empty placeholder, when no CRM id is given, or the content for one CRM, which is
 * driven by CrmViewModel. The content reads that model's uiState to draw a top bar with the CRM
 * name and counts, a pull-to-refresh area with view tabs, sort and filter controls, an error
 * banner and the object tree, plus a create dialog and an object detail sheet layered on top. User
 * actions go back to the view models, whose new state flows back into the UI. Resuming the screen
 * reloads both models.
 */
package org.telvara.crm.ui.crm

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.ui.components.AboutDialog
import org.telvara.android.ui.components.FeatureDrawerItem
import org.telvara.android.ui.components.FeatureListDrawer
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.android.R as CommonR
import org.telvara.crm.R
import org.telvara.crm.ui.crmlist.CrmListViewModel
import org.telvara.crm.ui.`object`.ObjectDetailSheet
import org.telvara.crm.ui.`object`.ObjectDetailViewModel

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun CrmScreen(
    crmId: String,
    onSelectCrm: (String) -> Unit,
    onFindCrms: () -> Unit,
    onSettings: (String) -> Unit,
    onDesign: (String) -> Unit,
    onOpenNotifications: () -> Unit = {},
    onLogout: () -> Unit,
    initialObjectId: String? = null,
    onGone: () -> Unit = {},
    viewModel: CrmListViewModel = hiltViewModel(),
    crmModel: @Composable () -> CrmViewModel = { hiltViewModel() },
    objectModel: @Composable () -> ObjectDetailViewModel = { hiltViewModel() },
) {
    val context = LocalContext.current
    // The drawer starts open when no CRM id is given, so the user is first asked to pick one.
    // rememberDrawerState uses this value only on first composition, so a later change of crmId
    // does not reopen or close it.
    val drawerState = rememberDrawerState(if (crmId.isEmpty()) DrawerValue.Open else DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // collectAsState recomposes this function on each new list state, and that state feeds the
    // drawer items below.
    val listState by viewModel.uiState.collectAsState()
    // Held with remember, not rememberSaveable, so an open About dialog is not restored after a
    // configuration change.
    var showAbout by remember { mutableStateOf(false) }
    // Refetch whenever the screen comes back to RESUMED: the drawer's CRMs, and the CRM shown.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }

    // Runs again each time crmId changes. The blank check skips empty or whitespace-only ids. For
    // a real id, it records the CRM as last viewed under the "crm" key and cancels its system
    // notifications.
    LaunchedEffect(crmId) {
        if (crmId.isNotBlank()) {
            LastViewedStore.set(context, "crm", crmId)
            org.telvara.android.push.SystemNotifications.cancelFor(context, "crm", crmId)
        }
    }

    // Rebuilt only when listState.crm changes. Each item id is the CRM's fingerprint, or its id
    // when the fingerprint is empty. That item id is what onSelectCrm receives and what selectedId
    // is compared against.
    val drawerItems = remember(listState.crm) {
        viewModel.filteredCrm().map { c ->
            FeatureDrawerItem(c.fingerprint.ifEmpty { c.id }, c.name, icon = Icons.Default.FolderOpen)
        }
    }

    FeatureListDrawer(
        drawerState = drawerState,
        items = drawerItems,
        selectedId = crmId,
        onSelect = { item ->
            scope.launch {
                // close() suspends while the drawer animates, so it runs in the composition scope.
                // onSelectCrm fires at once without waiting for it. Picking the CRM already shown
                // only closes the drawer.
                drawerState.close()
            }
            if (item.id != crmId) onSelectCrm(item.id)
        },
        trailing = {
            ListItem(
                headlineContent = { Text(stringResource(R.string.crm_find_button)) },
                leadingContent = { Icon(Icons.Filled.Search, contentDescription = null) },
                modifier = Modifier.clickable {
                    // The drawer close is launched and the navigation callback runs right away.
                    // The logout and About items below follow the same pattern.
                    scope.launch { drawerState.close() }
                    onFindCrms()
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            ListItem(
                headlineContent = { Text(stringResource(CommonR.string.common_logout)) },
                leadingContent = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) },
                modifier = Modifier.clickable {
                    scope.launch { drawerState.close() }
                    // The drawer closes and onLogout is called in the same click. This screen does
                    // no other logout work itself.
                    onLogout()
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            ListItem(
                headlineContent = { Text(stringResource(CommonR.string.about_title)) },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) },
                modifier = Modifier.clickable {
                    scope.launch { drawerState.close() }
                    // Only sets the flag. The dialog is drawn after the drawer, at the end of
                    // CrmScreen, so it sits on top of the drawer content.
                    showAbout = true
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        },
    ) {
        // This tests isEmpty, while the effect above tests isNotBlank. A whitespace-only id
        // therefore reaches CrmContent but is not recorded as last viewed.
        if (crmId.isEmpty()) {
            CrmDrawerPlaceholder(onOpenDrawer = { scope.launch { drawerState.open() } })
        } else {
            // crmModel() is called only on this branch, so the CRM view model is obtained only
            // once a CRM is chosen. objectModel is passed on uncalled, and CrmContent calls it
            // only while the detail sheet is open.
            CrmContent(
                onOpenDrawer = { scope.launch { drawerState.open() } },
                onSettings = onSettings,
                onDesign = onDesign,
                onOpenNotifications = onOpenNotifications,
                initialObjectId = initialObjectId,
                onGone = onGone,
                viewModel = crmModel(),
                objectModel = objectModel,
            )
        }
    }

    // Dismissing the dialog resets the flag, which removes it on the next composition.
    if (showAbout) {
        AboutDialog(onDismiss = { showAbout = false })
    }
}

/** Drawer content shown when no CRM has been selected yet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CrmDrawerPlaceholder(onOpenDrawer: () -> Unit) {
    // Only the top bar with the drawer button is drawn. The scaffold body is left empty.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.crm_list_title)) },
                navigationIcon = { NavigationButton(onOpenDrawer = onOpenDrawer) },
            )
        },
    ) { _ ->
    }
}

/**
 * Shows one CRM from CrmViewModel state. It reacts to resume, errors and a requested object id
 * through effects, then draws the scaffold, the create dialog and the detail sheet. All changes go
 * through viewModel calls, and each call shows up again through uiState.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
private fun CrmContent(
    onOpenDrawer: () -> Unit,
    onSettings: (String) -> Unit,
    onDesign: (String) -> Unit,
    onOpenNotifications: () -> Unit,
    initialObjectId: String? = null,
    onGone: () -> Unit = {},
    viewModel: CrmViewModel = hiltViewModel(),
    objectModel: @Composable () -> ObjectDetailViewModel = { hiltViewModel() },
) {
    // Every read of uiState below comes from this one snapshot, taken per composition.
    val uiState by viewModel.uiState.collectAsState()
    var showSearch by remember { mutableStateOf(false) }
    var showOverflow by remember { mutableStateOf(false) }
    // On resume this refresh runs alongside the outer viewModel.load(), so both the drawer list
    // and the shown CRM are fetched again.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }
    // The effect runs only when the error value changes. onGone fires only for a not-found error
    // before any details have loaded. If details are already shown, the same error appears only in
    // the banner.
    LaunchedEffect(uiState.error) {
        if (uiState.error is MochiError.NotFoundError && uiState.crmDetails == null) onGone()
    }

    // Select the requested object, if any, whenever the requested id changes.
    LaunchedEffect(initialObjectId) {
        // Keyed on the requested id, so closing the sheet does not reselect the object on a later
        // recomposition. The object is selected again only if a different id arrives.
        if (initialObjectId != null) {
            viewModel.selectObject(initialObjectId)
        }
    }

    val crmDetails = uiState.crmDetails
    // This is read once per composition and shared by the FAB, the sort and filter section, and
    // the create dialog.
    val activeView = viewModel.getActiveView()

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // While details are null, the title shows only a loading label. Once
                        // loaded, it shows the name on one line and a summary built from the class
                        // and view counts below it.
                        if (crmDetails != null) {
                            Text(
                                crmDetails.crm.name,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                stringResource(
                                    R.string.crm_module_summary,
                                    crmDetails.classes.size,
                                    crmDetails.views.size,
                                ),
                                style = MaterialTheme.typography.labelSmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        } else {
                            Text(stringResource(R.string.crm_loading), maxLines = 1)
                        }
                    }
                },
                navigationIcon = { NavigationButton(onOpenDrawer = onOpenDrawer) },
                actions = {
                    IconButton(onClick = onOpenNotifications) {
                        Icon(Icons.Filled.Notifications, contentDescription = stringResource(CommonR.string.notifications_title))
                    }
                    IconButton(onClick = { showSearch = !showSearch }) {
                        Icon(Icons.Filled.Search, contentDescription = stringResource(R.string.crm_search_label))
                    }
                    IconButton(onClick = { showOverflow = true }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = stringResource(CommonR.string.common_more_options))
                    }
                    DropdownMenu(expanded = showOverflow, onDismissRequest = { showOverflow = false }) {
                        // Passes the CRM id held by the view model, not the screen's crmId
                        // parameter.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.crm_design_menu)) },
                            leadingIcon = { Icon(Icons.Filled.Edit, contentDescription = null) },
                            onClick = {
                                showOverflow = false
                                onDesign(viewModel.crmId)
                            },
                        )
                        // Passes viewModel.crmId, the same way as the design item above.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.crm_settings_menu)) },
                            leadingIcon = { Icon(Icons.Filled.Settings, contentDescription = null) },
                            onClick = {
                                showOverflow = false
                                onSettings(viewModel.crmId)
                            },
                        )
                        // Offers the same refresh as the pull gesture, for users who do not pull.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.crm_refresh_menu)) },
                            leadingIcon = { Icon(Icons.Filled.Refresh, contentDescription = null) },
                            onClick = {
                                showOverflow = false
                                viewModel.refresh()
                            },
                        )
                    }
                },
            )
        },
        floatingActionButton = {
            val views = crmDetails?.views.orEmpty()
            if (views.isNotEmpty() && viewModel.getActiveView() != viewModel.ALL_OBJECTS_VIEW) {
                // Shown only when the CRM has views and the active view is not ALL_OBJECTS_VIEW.
                // It passes a null parent, while onCreateChild below passes the parent's id.
                FloatingActionButton(onClick = { viewModel.showCreateObjectDialog(null) }) {
                    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.crm_create_fab))
                }
            }
        },
    ) { padding ->
        // Consumes nothing; only lets a pull gesture reach the refresh box.
        val scrollState = rememberScrollableState { 0f }
        // The spinner follows uiState.isRefreshing, so it stays visible until the view model
        // clears that flag.
        PullToRefreshBox(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
        when {
            // The full-screen spinner shows only on the first load, before any details exist.
            // Later refreshes keep the content and show only the pull indicator. The Box is
            // scrollable so a pull still reaches the refresh box while loading.
            uiState.isLoading && crmDetails == null ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .scrollable(scrollState, Orientation.Vertical),
                ) {
                    LoadingIndicator(fillButton = true)
                }
            else -> {
                // The column passes drags to the refresh box, so a pull triggers even when the
                // content is short; the board and tree below scroll themselves.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .scrollable(scrollState, Orientation.Vertical),
                ) {
                    // The tabs are drawn even while crmDetails is null after a failed load, so the
                    // error banner below still has content around it.
                    ViewTabs(crmDetails, viewModel)
                    // The sort row shows for class views; filters only
                    // when the active view has filterable fields.
                    if (activeView != viewModel.ALL_OBJECTS_VIEW) {
                        // The sort row and filter panel are hidden in the all-objects view. Only
                        // class views get them.
                        SortRow(viewModel)
                        val activeFilterFields = viewModel.getActiveFilterFields()
                        // The panel appears when there are filter fields or search is toggled on.
                        // For example, with no fields and search off, nothing is drawn. With no
                        // fields and search on, only the search field shows.
                        if (activeFilterFields.isNotEmpty() || showSearch) {
                            // Every change goes straight to the view model: search text, applied
                            // filters and the watched-only toggle. The panel gets its field
                            // options from getAllOptionsForField.
                            org.telvara.crm.ui.details.FilterPanel(
                                fields = activeFilterFields,
                                activeFilters = viewModel.activeFilters,
                                searchVisible = showSearch,
                                onSearchChange = viewModel::updateSearchText,
                                onFiltersChanged = viewModel::applyFilters,
                                optionsOf = viewModel::getAllOptionsForField,
                                watchedOnly = uiState.watchedOnly,
                                onToggleWatched = viewModel::toggleWatchedOnly,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 4.dp),
                            )
                        }
                    }
                    // Dismissing the banner clears the error. The new null value re-runs the error
                    // effect above, but null is not a not-found error, so onGone is not called.
                    uiState.error?.let { ErrorBanner(it) { viewModel.clearError() } }
                    // The tree is drawn last, below the controls, and scrolls itself, as the
                    // comment above notes.
                    TreeView(viewModel)
                }
            }
        }
        }
    }

    // The dialog also needs loaded details. If the flag is set while details are null, nothing is
    // shown until they arrive.
    if (uiState.showCreateObjectDialog && crmDetails != null) {
        CreateObjectDialog(
            classes = crmDetails.classes,
            hierarchy = crmDetails.hierarchy,
            objects = uiState.objects,
            createForParentId = uiState.createObjectParent,
            isCreating = uiState.isCreatingObject,
            activeView = activeView,
            viewModel = viewModel,
            onDismiss = { viewModel.hideCreateObjectDialog() },
            onConfirm = { classId, title, parentId, initialValues ->
                viewModel.createObject(classId, title, parentId, initialValues)
            },
        )
    }

    // objectItem is null when the selected id is not among the loaded objects, for example when it
    // comes from initialObjectId. Closing and deleting both clear the selection and refresh.
    // onCreateChild closes the sheet before opening the create dialog with that parent.
    val selectedObjectId = uiState.selectedObjectId
    if (selectedObjectId != null && crmDetails != null) {
        ObjectDetailSheet(
            crmId = viewModel.crmId,
            objectId = selectedObjectId,
            crmDetails = crmDetails,
            objectItem = uiState.objects.firstOrNull { it.id == selectedObjectId },
            onDismiss = {
                viewModel.selectObject(null)
                viewModel.refresh()
            },
            onDeleted = {
                viewModel.selectObject(null)
                viewModel.refresh()
            },
            onSelectObject = { id -> viewModel.selectObject(id) },
            viewModel = objectModel(),
            onCreateChild = { parentId ->
                viewModel.selectObject(null)
                viewModel.showCreateObjectDialog(parentId)
            },
        )
    }
}

/**
 * Sort row: a dropdown of available fields + a direction toggle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SortRow(viewModel: CrmViewModel) {
    // The active field, the direction and the field options are read from the view model on each
    // composition. Nothing about sorting is kept locally except whether the menu is open.
    val activeField = viewModel.getActiveSortField()
    val activeDir = viewModel.getActiveSortDirection()
    val fieldOptions = viewModel.getSortFieldOptions()
    // These fixed slugs are always offered after any field options, whatever the view.
    val primitiveOptions = listOf(
        "rank" to stringResource(R.string.crm_sort_rank),
        "number" to stringResource(R.string.crm_sort_number),
        "created" to stringResource(R.string.crm_sort_created),
        "updated" to stringResource(R.string.crm_sort_updated),
    )
    val all = fieldOptions + primitiveOptions
    // The label is looked up in field options first, then in the fixed options, so a field that
    // shares a fixed slug shows the field's name. An active slug with no match shows the Rank
    // label.
    val activeLabel = all.firstOrNull { it.first == activeField }?.second
        ?: stringResource(R.string.crm_sort_rank)
    var menuExpanded by remember { mutableStateOf(false) }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = stringResource(R.string.crm_sort_label),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the dropdown whatever width is left after the label and the direction
        // button.
        ExposedDropdownMenuBox(
            expanded = menuExpanded,
            onExpandedChange = { menuExpanded = it },
            modifier = Modifier.weight(1f),
        ) {
            // The field is read-only and ignores edits. The PrimaryNotEditable anchor makes a tap
            // open the menu instead of the keyboard.
            OutlinedTextField(
                value = activeLabel,
                onValueChange = {},
                readOnly = true,
                singleLine = true,
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = menuExpanded)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(MenuAnchorType.PrimaryNotEditable),
            )
            // A plain DropdownMenu, driven by the same menuExpanded flag as the box.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
            ) {
                if (fieldOptions.isNotEmpty()) {
                    fieldOptions.forEach { (slug, name) ->
                        DropdownMenuItem(
                            text = { Text(name) },
                            onClick = {
                                menuExpanded = false
                                viewModel.setActiveSortField(slug)
                            },
                        )
                    }
                    // The divider shows only when there are field options, separating them from
                    // the fixed sorts.
                    HorizontalDivider()
                }
                // Every choice, field or fixed, closes the menu and passes its slug to
                // setActiveSortField.
                primitiveOptions.forEach { (slug, name) ->
                    DropdownMenuItem(
                        text = { Text(name) },
                        onClick = {
                            menuExpanded = false
                            viewModel.setActiveSortField(slug)
                        },
                    )
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        // The icon and label come from activeDir as read in this composition, and update once the
        // view model reports the new direction.
        IconButton(onClick = { viewModel.toggleSortDirection() }) {
            // Only the value "desc" shows the downward arrow and the descending label. Any other
            // value shows ascending.
            Icon(
                imageVector = if (activeDir == "desc")
                    Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward,
                contentDescription = stringResource(
                    if (activeDir == "desc")
                        R.string.crm_sort_direction_desc else R.string.crm_sort_direction_asc,
                ),
            )
        }
    }
}
