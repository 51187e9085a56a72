/*
 * Shows the people app's group list inside its drawer, with a create dialog behind the FAB.
 * GroupsViewModel supplies a UI state flow and a separate events flow. The screen reloads on every
 * resume and turns each OpenGroup event into a call to onOpenGroup. Small private classes replace
 * the lambdas for the top bar, FAB, rows, item keys and content types, each holding what it
 * captures in fields.
 */
package org.telvara.people.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.NotificationBell
import org.telvara.people.R
import org.telvara.people.model.Group
import org.telvara.people.ui.router.PeopleDrawer
import org.telvara.people.ui.router.PeopleSection

/** My groups; the FAB creates one and opens it. */
@Composable
internal fun GroupsScreen(
    onOpenGroup: (String) -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenSection: (String) -> Unit,
    viewModel: GroupsViewModel = hiltViewModel(),
) {
    // The drawer starts closed; drawerScope runs its suspending open and close animations.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val drawerScope = rememberCoroutineScope()
    val state by viewModel.uiState.collectAsState()
    // Refetch whenever the screen comes back to RESUMED (a group just renamed, changed or deleted).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }
    // Keyed on the view model, so the collection starts once and lasts while the screen stays
    // composed.
    LaunchedEffect(viewModel) { viewModel.events.collect(GroupsOpenGroupCollector(onOpenGroup)) }
    // Picking a section launches the close animation and navigates at once, without waiting for
    // the drawer to finish closing.
    PeopleDrawer(PeopleSection.GROUPS, drawerState, onOpenSection = {
        drawerScope.launch { CloseDrawerAction(drawerState)() }
        onOpenSection(it)
    }) {
        Scaffold(
            topBar = { GroupsTopAppBarContent(drawerScope, drawerState, onOpenNotifications)() },
            floatingActionButton = { GroupsFabContent(viewModel)() },
        ) { padding ->
            val groups = state.groups
            val content = GroupItemContent(groups, onOpenGroup)
            when {
                // The error replaces the screen only when there are no groups; after a failed
                // refresh, an already loaded list stays visible.
                state.error != null && groups.isEmpty() -> ErrorState(state.error!!.userMessage(), viewModel::load)
                // During the first load, groups is empty but isLoading is true, so the list branch
                // draws zero rows instead of the empty message.
                groups.isEmpty() && !state.isLoading -> EmptyState(icon = Icons.Default.Groups, title = stringResource(R.string.people_groups_empty))
                else -> LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                    // Each row is keyed by its group id, and GroupItemNoKey gives every row the
                    // same null content type.
                    items(groups.size, key = GroupItemKey({ (it as Group).id }, groups), contentType = GroupItemContentType(GroupItemNoKey, groups)) {
                        content(this, it)
                    }
                }
            }
        }
    }
    // The dialog sits outside the drawer and Scaffold and shows while state.showCreate is true.
    if (state.showCreate) CreateGroupDialog(state, viewModel)
}

/**
 * The description line shows only when it has non-blank text, cut to one line; otherwise the item
 * has just the name.
 */
@Composable
internal fun GroupRow(group: Group, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(group.name) },
        supportingContent = group.description.takeIf { it.isNotBlank() }?.let { { Text(it, maxLines = 1) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * The typed name and description live in the dialog's own remembered state, so they are lost when
 * it closes and start empty the next time.
 */
@Composable
private fun CreateGroupDialog(state: GroupsUiState, viewModel: GroupsViewModel) {
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = viewModel::closeCreate,
        title = { Text(stringResource(R.string.people_groups_create)) },
        text = {
            Column {
                // The error mark and hint follow state.nameRequired from the view model, not the
                // typed text, so typing alone doesn't clear them.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.people_group_name)) },
                    isError = state.nameRequired,
                    supportingText = if (state.nameRequired) {
                        { Text(stringResource(R.string.people_group_name_required)) }
                    } else null,
                    singleLine = true,
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text(stringResource(R.string.people_group_description_optional)) },
                )
            }
        },
        confirmButton = {
            Button(onClick = { viewModel.create(name, description) }, enabled = !state.isCreating) {
                // The button is disabled while a create runs and its label becomes a small
                // spinner, so a second tap sends nothing.
                GroupCreateButtonLabel(state.isCreating)
            }
        },
        dismissButton = { TextButton(onClick = viewModel::closeCreate) { Text(stringResource(R.string.people_common_cancel)) } },
    )
}

/**
 * Suspends until the close animation ends; it is launched in drawerScope so callers don't wait.
 */
private class CloseDrawerAction(private val drawerState: DrawerState) {
  suspend operator fun invoke() {
    drawerState.close()
  }
}

@Composable
private fun RowScope.GroupCreateButtonLabel(isCreating: Boolean) {
  if (isCreating) {
    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
  } else {
    Text(stringResource(R.string.people_groups_create))
  }
}

private class GroupItemContent(
  private val items: List<Group>,
  private val onOpenGroup: (String) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val group = items[index]
    GroupRow(group) { onOpenGroup(group.id) }
  }
}

@Suppress("KotlinLambda")
private class GroupItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  /**
   * Looks up the item the same way as the key; an index outside items throws.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Compose on Android needs keys it can save in a Bundle, and the String ids used here qualify.
 */
@Suppress("KotlinLambda")
private class GroupItemKey(
  private val key: (Any?) -> Any,
  private val items: List<*>,
) : (Int) -> Any {
  override fun invoke(index: Int) = key(items[index])
}

// Default content type: every item gets the same (null) type.
@Suppress("KotlinLambda")
private object GroupItemNoKey : (Any?) -> Any? {
  override fun invoke(item: Any?) = null
}

/**
 * The FAB asks the view model to open the create dialog; its icon reuses the create label for
 * screen readers.
 */
private class GroupsFabContent(private val viewModel: GroupsViewModel) {
  @Composable
  operator fun invoke() {
    FloatingActionButton(onClick = { viewModel.openCreate() }) {
      Icon(Icons.Default.Add, contentDescription = stringResource(R.string.people_groups_create))
    }
  }
}

private class GroupsOpenGroupCollector(
  private val onOpenGroup: (String) -> Unit,
) : FlowCollector<GroupsEvent> {
  /**
   * An OpenGroup event causes one onOpenGroup call with the event's id.
   */
  override suspend fun emit(value: GroupsEvent) {
    when (value) {
      is GroupsEvent.OpenGroup -> { onOpenGroup(value.id) }
    }
  }
}

private class GroupsTopAppBarContent(
  private val drawerScope: CoroutineScope,
  private val drawerState: DrawerState,
  private val onOpenNotifications: () -> Unit,
) {
  @OptIn(ExperimentalMaterial3Api::class)
  @Composable
  operator fun invoke() {
    // The menu icon opens the drawer through drawerScope because DrawerState.open suspends; the
    // bell sits in the actions slot.
    TopAppBar(
      title = { Text(stringResource(R.string.people_groups_title)) },
      navigationIcon = {
        IconButton(onClick = { drawerScope.launch { drawerState.open() } }) {
          Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.people_open_sidebar))
        }
      },
      actions = { NotificationBell(onOpenNotifications) },
    )
  }
}
