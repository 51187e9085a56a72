/*
 * Lays out the Friends screen as a scaffold with a top bar, a snackbar host and a floating button,
 * around a pull-to-refresh area. That area holds a search field, an optional welcome banner and
 * the friend list. Everything shown is read from uiState.value, and every user action is handed to
 * a viewModel method. The only state kept here is the welcome dismissal flag, which lives on the
 * device through LastViewedStore.
 */
package org.telvara.people.ui.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.telvara.android.ui.components.LastViewedStore

/**
 * Key for the banner dismissal in LastViewedStore; the banner shows only while get returns null
 * for it, so any stored value hides it.
 */
private const val WELCOME_DISMISSED = "people_welcome_dismissed"

/**
 * The opt-in is needed because PullToRefreshBox is experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FriendsScreenContent(
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    onOpenNotifications: () -> Unit,
    showOverflow: MutableState<Boolean>,
    onLogout: () -> Unit,
    snackbarHostState: SnackbarHostState,
    viewModel: FriendsViewModel,
    uiState: State<FriendsUiState>,
    onOpenPerson: (String) -> Unit,
) {
    // Both the banner check during composition and the write in the dismiss callback pass this
    // context to LastViewedStore.
    val context = LocalContext.current
    // innerPadding from the scaffold keeps the refresh area clear of the top bar; the spinner
    // follows isRefreshing and stops only when the view model clears it.
    Scaffold(
        topBar = {
            friendsTopBar(
                drawerScope,
                drawerState,
                onOpenNotifications,
                showOverflow,
                onLogout
            )
        },
        snackbarHost = {
            friendsSnackbarHost(snackbarHostState)
        },
        floatingActionButton = {
            friendsFab(viewModel)
        },
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = uiState.value.isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The field echoes uiState.searchQuery, so typed text appears only after
                // onSearchQueryChanged updates the state.
                OutlinedTextField(
                    value = uiState.value.searchQuery,
                    onValueChange = viewModel::onSearchQueryChanged,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = {
                        searchPlaceholder()
                    },
                    leadingIcon = {
                        searchLeadingIcon()
                    },
                    singleLine = true,
                )

                // The view model is made anew on each return to Friends, so "Got it" is kept on
                // the device too.
                if (uiState.value.showWelcome && LastViewedStore.get(context, WELCOME_DISMISSED) == null) {
                    // Both calls are needed: the stored flag covers later view models, and
                    // dismissWelcome hides the banner in the current state.
                    WelcomeBanner(onDismiss = {
                        LastViewedStore.set(context, WELCOME_DISMISSED, "true")
                        viewModel.dismissWelcome()
                    })
                }

                // filteredFriends() runs on each recomposition; a click sends only the friend's id
                // to onOpenPerson, while the other actions pass the whole friend to the view
                // model.
                FriendsContent(
                    state = uiState.value,
                    serverUrl = viewModel.serverUrl,
                    filteredFriends = viewModel.filteredFriends(),
                    onFriendClick = { onOpenPerson(it.id) },
                    onMessageFriend = { viewModel.messageFriend(it) },
                    onRemoveFriend = { viewModel.requestRemoveFriend(it) },
                    onRetry = { viewModel.loadFriends() },
                )
            }
        }
    }
}
