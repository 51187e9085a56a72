/*
 * Draws the chess game list. It has a drawer with every game by opponent plus a new-game entry, a
 * scaffolded body, and the new-game dialog when the view model's state asks for it.
 * ChessGameListViewModel owns the state: the screen collects its uiState, forwards its one-off
 * events to a collector that uses the snackbar host and NavController, and calls load on every
 * resume. Picking a game in the drawer closes the drawer and then navigates, while the new-game
 * entry opens the dialog through the view model's flag rather than local state. GameCardGrid and
 * GameCard lay out cards for active and completed games.
 */
package org.telvara.chess.ui.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.FeatureDrawerItem
import org.telvara.android.ui.components.FeatureListDrawer
import org.telvara.chess.R
import org.telvara.chess.navigation.ChessApp
import org.telvara.chess.ui.components.ChessSidebarGame
import org.telvara.chess.ui.dialog.NewChessGameDialog
import org.telvara.chess.ui.dialog.NewChessGameViewModel
import org.telvara.android.ui.components.EmptyState as CoreEmptyState

@Composable
fun ChessGameListScreen(
    navController: NavController,
    onOpenNotifications: () -> Unit,
    viewModel: ChessGameListViewModel = hiltViewModel(),
    newGameViewModel: @Composable () -> NewChessGameViewModel = { hiltViewModel() },
) {
    val uiState = viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Keyed on the view model, so collection restarts only if a different view model instance is
    // passed in.
    LaunchedEffect(viewModel) { viewModel.events.collect(ChessGameListEventCollector(snackbarHostState, navController)) }
    // Loads on first showing and again each time the screen comes back into view.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }
    // Active games come before completed ones, matching the order GameCardGrid uses for its cards.
    val games = uiState.value.activeSidebar + uiState.value.completedSidebar
    FeatureListDrawer(
        drawerState = drawerState,
        items = games.map { FeatureDrawerItem(it.id, it.opponentName, Icons.Default.SportsEsports) },
        selectedId = "",
        onSelect = { item ->
            scope.launch {
                // Closing runs in the same coroutine ahead of navigate, so navigation starts only
                // after that call returns.
                CloseDrawerFromDrawer(drawerState).invoke()
                navController.navigate(ChessApp.gameDetail(item.id))
            }
        },
        trailing = {
            NavigationDrawerItem(
                label = { Text(stringResource(R.string.chess_sidebar_new_game)) },
                icon = { androidx.compose.material3.Icon(Icons.Default.Add, contentDescription = null) },
                selected = false,
                onClick = {
                    scope.launch { CloseDrawerFromContent(drawerState).invoke() }
                    viewModel.openNewGameDialog()
                },
                modifier = Modifier.padding(horizontal = 12.dp),
            )
        },
    ) {
        Scaffold(
            topBar = { ChessGameListTopAppBar(scope, drawerState, onOpenNotifications).invoke() },
            snackbarHost = { ChessGameListSnackbarHost(snackbarHostState).invoke() },
        ) { padding -> ChessGameListScreenPadded(viewModel, uiState, navController).invoke(padding) }
    }
    // The dialog stays in composition only while showNewGameDialog is set. Dismissing it or
    // creating a game clears the flag through the view model, which removes it.
    if (uiState.value.showNewGameDialog) {
        // newGameViewModel is invoked only here, so its view model and its friend fetch are first
        // created when the dialog opens.
        NewChessGameDialog(onDismiss = viewModel::closeNewGameDialog, onCreated = viewModel::gameCreated, viewModel = newGameViewModel())
    }
}

@Composable
internal fun EmptyState(onNewGame: () -> Unit) {
    CoreEmptyState(
        icon = Icons.Default.Extension,
        title = stringResource(R.string.chess_empty_title),
        description = stringResource(R.string.chess_empty_subtitle),
    ) { Button(onClick = onNewGame) { Text(stringResource(R.string.chess_empty_start_button)) } }
}

/** Active games, then completed ones with how they ended, then the new-game button. */
@Composable
internal fun GameCardGrid(
    active: List<ChessSidebarGame>,
    completed: List<ChessSidebarGame>,
    serverUrl: String,
    onOpenGame: (String) -> Unit,
    onNewGame: () -> Unit,
) {
    // Every item from both lists is keyed by game id, so ids must be unique across active and
    // completed combined. LazyColumn rejects duplicate keys.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A heading is added only when its list is non-empty. An empty section therefore leaves no
        // title behind.
        section(R.string.chess_section_active, active.isNotEmpty())
        items(active.size, key = { active[it].id }) { GameCardGridItem(active, serverUrl, onOpenGame).invoke(this, it) }
        section(R.string.chess_section_completed, completed.isNotEmpty())
        items(completed.size, key = { completed[it].id }) { GameCardGridItemWithStatus(completed, serverUrl, onOpenGame).invoke(this, it) }
        // The new-game card is always the last item, even when both lists are empty.
        item { GameCardGridNewGameItem(onNewGame).invoke(this) }
    }
}

/**
 * Adds a single heading item for the given string resource when shown is true, and adds nothing
 * otherwise.
 */
private fun LazyListScope.section(title: Int, shown: Boolean) {
    if (shown) item { Text(stringResource(title), style = MaterialTheme.typography.titleSmall) }
}

@Composable
internal fun GameCard(game: ChessSidebarGame, serverUrl: String, status: String?, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The avatar URL joins serverUrl with the opponent id. With serverUrl S and opponent
            // abc it is S/people/abc/-/avatar.
            EntityAvatar(name = game.opponentName, imageUrl = "$serverUrl/people/${game.opponent}/-/avatar", entityId = game.opponent)
            Column {
                Text(game.opponentName, style = MaterialTheme.typography.titleMedium)
                // A null status shows the opponent's name alone.
                status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}
