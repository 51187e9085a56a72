/*
 * Shows the player's word games as a list inside a navigation drawer and runs the new-game dialog
 * over that list. All state comes from WordsGameListViewModel's uiState flow. The screen calls
 * back into the view model on resume, on retry, when the dialog opens and on each pick. Two flags
 * held in composition, for the overflow menu and for the dialog, are passed to the top bar, the
 * drawer and the button. A created game comes back through createdGameId, which closes the dialog
 * and opens that game through onGameClick.
 */
package org.telvara.words.ui.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.words.R
import org.telvara.words.model.GameListItem
import org.telvara.words.ui.dialog.FriendsListContentTypeDefault
import org.telvara.words.ui.dialog.FriendsListItemContent
import org.telvara.words.ui.dialog.FriendsListKeyDefault
import org.telvara.words.ui.dialog.FriendsListNullContentType
import org.telvara.words.ui.dialog.NewWordsGameDialog

/** My games, with the sidebar of games, the new-game dialog and log out; [onGameClick] gets a fingerprint, else an id. */
@Composable
fun WordsGameListScreen(
    onGameClick: (String) -> Unit,
    onLogout: () -> Unit,
    viewModel: WordsGameListViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val showOverflow = remember { mutableStateOf(false) }
    // Shared by the button, the drawer and the dialog. Setting it to true shows the dialog and,
    // through the effect below, reloads the friends.
    val showNewGameDialog = remember { mutableStateOf(false) }
    // Refetch whenever the screen comes back to RESUMED (a move just played in a game).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }

    // Keyed on the flag, so it reruns on every open and every close, but only an open calls
    // startNewGame. That call clears earlier picks and leaves the chosen language as it was.
    LaunchedEffect(showNewGameDialog.value) {
        if (showNewGameDialog.value) viewModel.startNewGame()
    }
    // Runs when a create call sets createdGameId. The id is cleared before navigating. The view
    // model outlives this composition, so an id left non-null would make the effect run again, and
    // reopen the game, when the list is composed anew on return.
    LaunchedEffect(uiState.value.createdGameId) {
        uiState.value.createdGameId?.let {
            showNewGameDialog.value = false
            viewModel.consumeCreated()
            onGameClick(it)
        }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { ModalDrawerSheet { GameListSidebarContent(scope, drawerState, onGameClick, uiState, showNewGameDialog).invoke() } },
    ) {
        Scaffold(
            topBar = { WordsGameListTopBar(scope, drawerState, showOverflow, onLogout) },
            floatingActionButton = { WordsGameListFab(showNewGameDialog) },
        ) { padding ->
            val state = uiState.value
            val games = state.games
            Column(Modifier.fillMaxSize().padding(padding)) {
                when {
                    // An error replaces the list only when there is nothing to show. After a
                    // failed refresh with games already loaded, the old list stays and the error
                    // is not shown.
                    state.error != null && games.isEmpty() -> ErrorState(state.error.userMessage(), onRetry = { viewModel.load() })
                    // Needs a finished load. On first display isLoading starts true, so an empty
                    // list while loading falls to the else branch and shows an empty column
                    // instead.
                    games.isEmpty() && !state.isLoading -> EmptyState(
                        icon = Icons.Default.GridOn,
                        title = stringResource(R.string.words_list_empty_title),
                        description = stringResource(R.string.words_list_empty_subtitle),
                    )
                    else -> {
                        val content = GameListItemContent(games, onGameClick, uiState)
                        @Suppress("UNCHECKED_CAST")
                        LazyColumn(state = rememberLazyListState()) {
                            // Rows are keyed by game id, so a reload that reorders or adds games
                            // keeps each row's state with its own game.
                            items(
                                games.size,
                                key = ItemKeyAt({ (it as GameListItem).id }, games),
                                contentType = ItemContentTypeAt(DefaultItemContentType, games),
                            ) { index -> content.invoke(this, index) }
                        }
                    }
                }
            }
        }
    }

    if (showNewGameDialog.value) {
        val state = uiState.value
        // Confirm is enabled only with at least one friend picked and no create running. These are
        // the same two checks createGame repeats before calling the server.
        NewWordsGameDialog(
            isCreating = state.isCreating,
            onDismiss = { showNewGameDialog.value = false },
            friends = state.friends,
            isLoading = state.friendsLoading,
            error = state.friendsError,
            isEnabled = state.selectedFriends.isNotEmpty() && !state.isCreating,
            onConfirm = { viewModel.createGame() },
            content = {
                val rows = FriendsListItemContent(state.friends, state.selectedFriends) { viewModel.toggleFriend(it) }
                Column {
                    // Weight without fill lets the friends list take at most the space left in the
                    // column. With many friends the list scrolls and the language choice below
                    // stays visible.
                    LazyColumn(Modifier.weight(1f, fill = false)) {
                        items(
                            state.friends.size,
                            key = FriendsListKeyDefault({ (it as org.telvara.words.model.NewGameFriend).id }, state.friends),
                            contentType = FriendsListContentTypeDefault(FriendsListNullContentType, state.friends),
                        ) { index -> rows.invoke(this, index) }
                    }
                    Text(stringResource(R.string.words_new_game_language), modifier = Modifier.padding(top = 8.dp))
                    Row {
                        // Only the codes us and uk are offered. The code, not the label, goes to
                        // the view model and on to the server.
                        listOf("us" to R.string.words_new_game_language_us, "uk" to R.string.words_new_game_language_uk).forEach { (code, label) ->
                            Row(
                                Modifier.selectable(state.language == code) { viewModel.setLanguage(code) }.padding(end = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The row and the button both call setLanguage, so tapping either
                                // the label or the button picks the same code.
                                RadioButton(selected = state.language == code, onClick = { viewModel.setLanguage(code) })
                                Text(stringResource(label))
                            }
                        }
                    }
                }
            },
            onCancel = { showNewGameDialog.value = false },
        )
    }
}

/** A game of the list: the other players, then whether it is my turn or how it ended. */
@Composable
internal fun GameListCard(item: GameListItem, identity: String, onClick: () -> Unit) {
    // Checked in order. Finished comes first, then any status other than active counts as
    // resigned, and only an active game can show your turn. For example, active with
    // current_player equal to identity gives the your-turn line, while active with another
    // player's turn gives null.
    val status = when {
        item.status == "finished" -> stringResource(R.string.words_list_status_finished)
        item.status != "active" -> stringResource(R.string.words_list_status_resigned)
        item.current_player == identity -> stringResource(R.string.words_list_your_turn)
        else -> null
    }
    // A null status drops the supporting line entirely instead of showing empty text.
    ListItem(
        headlineContent = { Text(item.opponents) },
        supportingContent = status?.let { { Text(it) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
