/*
 * Draws the people app's friends list and the dialogs around it from a FriendsViewModel's state.
 * FriendsScreen collects uiState and one-off events, wraps the content in the people drawer, and
 * shows the remove confirmation and the add-friend dialog whenever the state asks for them. User
 * actions go back to the view model as method references; the state it changes then decides what
 * recomposes. FriendsContent chooses between loading, error and list. The add dialog moves from a
 * search step to a preview of one person before the invitation is sent.
 */
package org.telvara.people.ui.friends

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.android.ui.components.NotificationBell
import org.telvara.people.R
import org.telvara.people.model.Friend
import org.telvara.people.model.User
import org.telvara.people.ui.router.PeopleDrawer
import org.telvara.people.ui.router.PeopleSection

/** My friends: filter, open a person, message or remove a friend, and add one from the FAB. */
@Composable
internal fun FriendsScreen(
    onOpenNotifications: () -> Unit,
    onLogout: () -> Unit,
    onOpenPerson: (String) -> Unit,
    onOpenSection: (String) -> Unit,
    viewModel: FriendsViewModel = hiltViewModel(),
) {
    // The event collector runs outside composition, so it gets the context here rather than
    // reading LocalContext itself.
    val context = LocalContext.current
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Tied to this composition, so a drawer animation still running is cancelled when the screen
    // leaves.
    val drawerScope = rememberCoroutineScope()
    // Plain remember, so the overflow menu comes back closed after recreation. The top bar both
    // reads and writes this same holder.
    val showOverflow = remember { mutableStateOf(false) }
    // One host state is shared by the event collector, which shows messages, and the SnackbarHost
    // that draws them.
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept as a State rather than delegated, so the State itself can be handed to the content.
    val uiState = viewModel.uiState.collectAsState()
    // Refetch whenever the screen comes back to RESUMED (an invitation just accepted on a person's page).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.loadFriends() }
    // Keyed on the view model, so collection restarts only for a different instance, not on
    // recomposition.
    LaunchedEffect(viewModel) { viewModel.events.collect(FriendsEventCollector(snackbarHostState, context)) }
    // The drawer close is launched and navigation is called straight away, without waiting for the
    // animation to finish.
    PeopleDrawer(PeopleSection.FRIENDS, drawerState, onOpenSection = {
        drawerScope.launch(block = CloseDrawer(drawerState))
        onOpenSection(it)
    }) {
        FriendsScreenContent(
            drawerScope, drawerState, onOpenNotifications, showOverflow, onLogout,
            snackbarHostState, viewModel, uiState, onOpenPerson,
        )
    }
    // The dialogs are composed after the drawer, so they draw above it.
    val state = uiState.value
    // The confirmation stays for as long as removeTarget is non-null. Both confirm and dismiss go
    // to the view model, which owns that field.
    state.removeTarget?.let { friend ->
        ConfirmDialog(
            title = stringResource(R.string.people_friends_remove),
            message = stringResource(R.string.people_friends_remove_confirm, friend.name),
            confirmLabel = stringResource(R.string.people_friends_remove),
            onConfirm = viewModel::confirmRemoveFriend,
            onDismiss = viewModel::dismissRemoveFriend,
            destructive = true,
        )
    }
    if (state.showAddDialog) {
        // closeAddDialog fills two callback slots, so two different ways out of the dialog share
        // one handler.
        AddFriendDialogLambda8(
            state, viewModel.serverUrl, viewModel::onAddQueryChanged, viewModel::clearAddQuery,
            viewModel::sendInvitation, viewModel::closeAddDialog, viewModel::closeAddDialog,
            viewModel::selectUser, viewModel::backToSearch, 0,
        ).invoke()
    }
}

@Composable
internal fun friendsTopBar(
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    onOpenNotifications: () -> Unit,
    showOverflow: MutableState<Boolean>,
    onLogout: () -> Unit,
) {
    // The overflow menu holds a single entry, logout.
    TopAppBar(
        title = { Text(stringResource(R.string.people_friends_title)) },
        navigationIcon = { DrawerToggleNavIcon(drawerScope, drawerState).invoke() },
        actions = {
            NotificationBell(onOpenNotifications)
            Box {
                IconButton(onClick = { showOverflow.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.people_friends_more))
                }
                // The menu's open flag lives with the caller, so a dismiss here clears the
                // caller's copy too.
                DropdownMenu(expanded = showOverflow.value, onDismissRequest = { showOverflow.value = false }) {
                    DropdownMenuItem(
                        text = { Text(stringResource(org.telvara.android.R.string.common_logout)) },
                        onClick = {
                            showOverflow.value = false
                            onLogout()
                        },
                        leadingIcon = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) },
                    )
                }
            }
        },
    )
}

@Composable
internal fun friendsSnackbarHost(snackbarHostState: SnackbarHostState) = SnackbarHost(snackbarHostState)

@Composable
internal fun friendsFab(viewModel: FriendsViewModel) {
    // This only asks the view model to open the dialog; it appears once showAddDialog turns true
    // in the state.
    FloatingActionButton(onClick = viewModel::openAddDialog) {
        Icon(Icons.Default.PersonAdd, contentDescription = stringResource(R.string.people_add_friend))
    }
}

@Composable
internal fun searchPlaceholder() = Text(stringResource(R.string.people_friends_search_placeholder))

@Composable
internal fun searchLeadingIcon() = Icon(Icons.Default.Search, contentDescription = null)

@Composable
internal fun WelcomeBanner(onDismiss: () -> Unit) {
    // Dismissal goes to the caller; the banner keeps no state of its own.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.people_welcome_title))
            Text(stringResource(R.string.people_welcome_body))
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.people_welcome_dismiss)) }
        }
    }
}

@Composable
internal fun FriendsContent(
    state: FriendsUiState,
    serverUrl: String,
    filteredFriends: List<Friend>,
    onFriendClick: (Friend) -> Unit,
    onMessageFriend: (Friend) -> Unit,
    onRemoveFriend: (Friend) -> Unit,
    onRetry: () -> Unit,
) {
    // The spinner and the full error show only while no friends are loaded. With 3 friends loaded,
    // isLoading true still shows the list, and a refresh error leaves it on screen.
    when {
        state.isLoading && state.friends.isEmpty() -> LoadingState()
        state.error != null && state.friends.isEmpty() -> ErrorState(state.error.userMessage(), onRetry)
        else -> {
            // The row content is built once per composition and reused for every index.
            val content = FriendItemContent(filteredFriends, serverUrl, onFriendClick, onMessageFriend, onRemoveFriend)
            LazyColumn {
                // With no matching friends, the hint is the list's only item; the items call below
                // then adds zero rows.
                if (filteredFriends.isEmpty()) item { EmptyFriendsItem(state).invoke(this) }
                // Rows are keyed by friend id, so each row's menu state follows its friend when
                // the list reorders. LazyColumn needs unique keys, so two friends with the same id
                // would throw.
                items(
                    filteredFriends.size,
                    key = ItemKeyLambda({ (it as Friend).id }, filteredFriends),
                    contentType = ItemContentTypeLambda(DefaultContentType, filteredFriends),
                ) { index -> content.invoke(this, index) }
            }
        }
    }
}

@Composable
internal fun EmptyFriendsHint(searchQuery: String) {
    // The minimum height stops the empty state from collapsing inside the list.
    Box(Modifier.heightIn(min = 240.dp)) {
        // A blank query means there are no friends yet; any other query means the filter matched
        // nobody.
        EmptyState(
            icon = Icons.Default.People,
            title = stringResource(if (searchQuery.isBlank()) R.string.people_friends_empty else R.string.people_friends_no_people_found),
            description = stringResource(if (searchQuery.isBlank()) R.string.people_friends_add_to_start else R.string.people_friends_try_adjusting),
        )
    }
}

@Composable
internal fun FriendRow(friend: Friend, serverUrl: String, onClick: () -> Unit, onMessage: () -> Unit, onRemove: () -> Unit) {
    // Each row owns its menu flag, so opening one row's menu leaves the others closed.
    val showMenu = remember { mutableStateOf(false) }
    ListItem(
        headlineContent = { Text(friend.name) },
        leadingContent = { EntityAvatar(name = friend.name, imageUrl = avatarUrl(serverUrl, friend.id), entityId = friend.id) },
        trailingContent = {
            Row {
                // Messaging has its own button, separate from the row click that opens the person.
                IconButton(onClick = onMessage) {
                    Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = stringResource(R.string.people_friends_message))
                }
                Box {
                    IconButton(onClick = { showMenu.value = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.people_friends_more))
                    }
                    DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                        // The menu's items get the same flag, so they can close the menu when one
                        // is picked.
                        FriendRowMenuContent(onRemove, showMenu).invoke(this)
                    }
                }
            }
        },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** A person's avatar as the server serves it; none before a server is known. */
internal fun avatarUrl(serverUrl: String, id: String): String? =
    "$serverUrl/people/$id/-/avatar".takeIf { serverUrl.isNotBlank() }

@Composable
internal fun AddFriendRow(user: User, serverUrl: String, alreadyInvited: Boolean, isAdding: Boolean, onClick: () -> Unit) {
    // The row cannot be clicked while an invitation is already pending or one is being sent.
    ListItem(
        headlineContent = { Text(user.name) },
        supportingContent = if (alreadyInvited) {
            { Text(stringResource(R.string.people_friends_pending)) }
        } else null,
        leadingContent = { EntityAvatar(name = user.name, imageUrl = avatarUrl(serverUrl, user.id), entityId = user.id) },
        trailingContent = if (isAdding) {
            { CircularProgressIndicator(Modifier.padding(4.dp)) }
        } else null,
        modifier = Modifier.clickable(enabled = !alreadyInvited && !isAdding, onClick = onClick),
    )
}

/** Search people, preview one, then send the invitation. */
@Composable
internal fun addFriendDialogContent(
    state: FriendsUiState,
    serverUrl: String,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    onSubmit: (User) -> Unit,
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
    onSelect: (User) -> Unit,
    onBack: () -> Unit,
) {
    // A null preview means the search step and a non-null one the preview step. Title, body and
    // both buttons switch on it.
    val preview = state.addPreview
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (preview == null) R.string.people_add_friend else R.string.people_add_friend_preview_profile)) },
        text = {
            if (preview == null) {
                Column {
                    // The field is controlled: it shows state.addQuery, and each keystroke goes to
                    // the view model through onQueryChange.
                    OutlinedTextField(
                        value = state.addQuery,
                        onValueChange = onQueryChange,
                        label = { Text(stringResource(R.string.people_add_friend_search_label)) },
                        trailingIcon = {
                            IconButton(onClick = onClear) { Icon(Icons.Default.Close, contentDescription = stringResource(R.string.people_common_close)) }
                        },
                        singleLine = true,
                    )
                    val results = state.searchResults
                    // The no-results hint needs a non-blank query, no search in flight and an
                    // empty result list. A blank query or a running search shows nothing here.
                    if (state.addQuery.isNotBlank() && !state.isSearching && results.isEmpty()) {
                        Text(stringResource(R.string.people_friends_try_different_search), Modifier.padding(top = 16.dp))
                    }
                    val content = SearchBodyItemContent(results, serverUrl, state, onSelect)
                    // Capped at 320dp, so a long result list scrolls inside the dialog instead of
                    // growing it.
                    LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        items(
                            results.size,
                            key = SearchBodyItemsKey({ it.id }, results),
                            contentType = SearchBodyItemsContentType(SearchBodyItemsDefaultKey, results),
                        ) { index -> content(this, index) }
                    }
                }
            } else {
                Column {
                    // The user from the search is always there; the server's fuller information
                    // may still be loading.
                    val user = preview.targetUser
                    // Until information arrives, the search result's name is shown, and the
                    // fingerprint line appears only when it is non-blank.
                    ListItem(
                        headlineContent = { Text(preview.information?.name ?: user.name) },
                        supportingContent = preview.information?.fingerprint?.takeIf { it.isNotBlank() }?.let { { Text(it) } },
                        leadingContent = { EntityAvatar(name = user.name, imageUrl = avatarUrl(serverUrl, user.id), entityId = user.id) },
                    )
                    // Loading and error can both show under the person while the preview is
                    // fetched.
                    if (preview.isLoading) CircularProgressIndicator()
                    preview.error?.let { Text(it.userMessage()) }
                }
            }
        },
        confirmButton = {
            if (preview != null) {
                // Disabled while any addingUserId is set, so a second tap during a send cannot
                // start another invitation.
                TextButton(onClick = { onSubmit(preview.targetUser) }, enabled = state.addingUserId == null) {
                    Text(stringResource(R.string.people_common_send_invitation))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = if (preview != null) onBack else onCancel) {
                // On the preview step this returns to search; on the search step it cancels.
                Text(stringResource(if (preview != null) R.string.people_common_back else R.string.people_common_cancel))
            }
        },
    )
}
