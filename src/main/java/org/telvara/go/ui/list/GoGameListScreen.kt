/*
 * Lists games under the filter chosen in a side drawer, or swaps the list for a form that starts a
 * new game. The screen reads GoGameListUiState from GoGameListViewModel and calls back into it for
 * loading, filtering and creating. It collects the view model's one-off events through
 * GoGameListEventCollector, which shows snackbars or opens a game. The drawer is opened by the top
 * bar's menu button and closed by the sidebar's callbacks, each in a coroutine in the screen's
 * scope, because DrawerState's open and close suspend until their animation ends.
 */
package org.telvara.go.ui.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.android.ui.components.NotificationBell
import org.telvara.go.R
import org.telvara.go.model.Game
import org.telvara.go.navigation.GoApp
import org.telvara.go.ui.components.GoSidebar
import org.telvara.go.ui.components.GoSidebarFilter
import org.telvara.go.ui.components.goStatusLabel

@Composable
fun GoGameListScreen(
    navController: NavController,
    onOpenNotifications: () -> Unit,
    viewModel: GoGameListViewModel = hiltViewModel(),
) {
    // Every change in the view model's state recomposes the screen with the new value.
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Keyed on the view model, so collection starts once and restarts only if a different view
    // model is supplied; it stops when the screen leaves composition.
    LaunchedEffect(viewModel) { viewModel.events.collect(GoGameListEventCollector(snackbarHostState, navController)) }
    // Loads on first showing and again each time the screen comes back into view.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }
    // Choosing a filter applies it at once and closes the drawer in the background, so the list
    // updates while the drawer animates away.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            GoSidebar(
                currentFilter = state.filter,
                onSelectFilter = {
                    viewModel.setFilter(it)
                    scope.launch { closeDrawer(drawerState) }
                },
                onNewGame = {
                    scope.launch {
                        // The form is opened only after close returns, so it appears once the
                        // drawer has finished closing; if the scope is cancelled first,
                        // openNewGame is not called.
                        closeDrawerAgain(drawerState)
                        viewModel.openNewGame()
                    }
                },
            )
        },
    ) {
        // Each recomposition builds a fresh top bar and snackbar host object and calls it inside
        // its slot.
        Scaffold(
            topBar = { GoGameListTopBarContent(scope, drawerState, onOpenNotifications).invoke() },
            snackbarHost = { GoGameListSnackbarHost(snackbarHostState).invoke() },
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // Used for the empty check and the list, while the loading and error branches test
                // state.games instead.
                val games = state.shown
                // Order matters: the form hides everything else, and the loading and error views
                // show only while no games are held, so a reload or a failed refresh keeps the
                // existing list on screen; if games are held but none are shown, the empty state
                // appears.
                when {
                    state.showNewGame -> NewGoGameForm(state, viewModel)
                    state.isLoading && state.games.isEmpty() -> LoadingState()
                    // The branch condition has already checked state.error, so the !! holds here;
                    // the retry calls load again.
                    state.error != null && state.games.isEmpty() -> ErrorState(state.error!!.userMessage(), viewModel::load)
                    games.isEmpty() -> EmptyState(
                        icon = Icons.Default.GridOn,
                        title = stringResource(if (state.filter == GoSidebarFilter.ACTIVE) R.string.go_empty_active else R.string.go_empty_completed),
                    )
                    else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keying by game id keeps each card's item state with its game when the
                        // list reorders.
                        items(games, key = { it.id }) { game ->
                            GameCard(game, state.identity) { navController.navigate(GoApp.gameDetail(game.id)) }
                        }
                    }
                }
            }
        }
    }
}

/** A game in the list: its players, board and komi, and how it stands for [me]. */
@Composable
internal fun GameCard(game: Game, me: String, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Text(stringResource(R.string.go_card_vs, game.blackName, game.whiteName), style = MaterialTheme.typography.titleMedium)
            // komi is shown through toString, so 6.5 appears as "6.5" and 7 as "7.0".
            Text(stringResource(R.string.go_card_meta, game.boardSize, game.komi.toString()), style = MaterialTheme.typography.bodySmall)
            // The status line depends on who is viewing, which is why me is passed along.
            Text(goStatusLabel(game, me), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * New game: a friend, the board size and the komi, which must lie within [KOMI_RANGE]. It takes the
 * list's place rather than a dialog window, where the komi field would keep the test clock busy.
 */
@Composable
private fun NewGoGameForm(state: GoGameListUiState, viewModel: GoGameListViewModel) {
    // Plain remember, so the choices reset each time the form leaves and re-enters composition; no
    // friend is chosen at first.
    var friend by remember { mutableStateOf<String?>(null) }
    var size by remember { mutableIntStateOf(19) }
    var komi by remember { mutableStateOf("6.5") }
    // Null when the text is not a number or lies outside KOMI_RANGE, e.g. "6.5" gives 6.5 while
    // "25" and "abc" give null; a null value marks the field as an error, swaps the hint for the
    // range error and disables the start button.
    val komiValue = komi.toDoubleOrNull()?.takeIf { it in KOMI_RANGE }
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            Text(stringResource(R.string.go_new_game_title), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.go_new_game_friend_label), style = MaterialTheme.typography.labelLarge)
            // With no friends there is nothing to select, so the start button stays disabled.
            if (state.friends.isEmpty()) Text(stringResource(R.string.go_new_game_no_friends))
            state.friends.forEach { f ->
                Row(Modifier.fillMaxWidth().selectable(friend == f.id, onClick = { friend = f.id }), verticalAlignment = Alignment.CenterVertically) {
                    // onClick is null because the whole row handles selection through selectable.
                    RadioButton(selected = friend == f.id, onClick = null)
                    Text(f.name)
                }
            }
            Text(stringResource(R.string.go_new_game_board_size_label), style = MaterialTheme.typography.labelLarge)
            Row {
                // Only these three board sizes can be chosen.
                listOf(9, 13, 19).forEach { n ->
                    FilterChip(
                        selected = size == n,
                        onClick = { size = n },
                        label = { Text(stringResource(R.string.go_new_game_board_size_value, n)) },
                        modifier = Modifier.padding(end = 8.dp),
                    )
                }
            }
            OutlinedTextField(
                value = komi,
                onValueChange = { komi = it },
                label = { Text(stringResource(R.string.go_new_game_komi_field_label)) },
                isError = komiValue == null,
                singleLine = true,
            )
            Text(stringResource(if (komiValue == null) R.string.go_new_game_komi_range_error else R.string.go_new_game_komi_hint), style = MaterialTheme.typography.bodySmall)
            // Only a generic message is shown, not the details held in createError.
            if (state.createError != null) Text(stringResource(R.string.go_new_game_create_error), color = MaterialTheme.colorScheme.error)
            Row(Modifier.align(Alignment.End)) {
                TextButton(onClick = viewModel::closeNewGame) { Text(stringResource(R.string.go_new_game_cancel)) }
                TextButton(
                    onClick = { viewModel.createGame(friend!!, size, komiValue!!) },
                    enabled = friend != null && komiValue != null && !state.isCreating,
                ) { Text(stringResource(R.string.go_new_game_start)) }
            }
        }
    }
}

/**
 * Inclusive at both ends, so a komi of exactly 0 or 20 is accepted.
 */
private val KOMI_RANGE = 0.0..20.0

/**
 * Suspends until the drawer has finished closing or the call is cancelled.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}

/**
 * Suspends until the drawer has finished closing or the call is cancelled.
 */
private suspend fun closeDrawerAgain(drawerState: DrawerState) {
    drawerState.close()
}

/**
 * Maps a list position to the content type of the game at that position.
 */
private class GameListContentTypeWrapper(
    private val contentType: ((Game) -> Any?),
    private val items: List<Game>,
) : (Int) -> Any? {
    /**
     * index must lie within items, otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}

/**
 * Maps a list position to the caller's key for the game at that position.
 */
private class GameListKeyWrapper(
    private val key: (Game) -> Any,
    private val items: List<Game>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}

/**
 * Returns null for every item, so no item gets a distinct content type.
 */
private object GameListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

/**
 * Turns each list event into its effect on screen: a snackbar for a toast message, or navigation
 * to the game's detail route.
 */
private class GoGameListEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val navController: NavController,
) : FlowCollector<GoGameListEvent> {
    /**
     * Events are handled one at a time. showSnackbar suspends until the snackbar is dismissed, so
     * later events wait behind it.
     */
    override suspend fun emit(event: GoGameListEvent) {
        // OpenGame goes to the same detail route that a tapped card uses.
        when (event) {
            is GoGameListEvent.Toast -> snackbarHostState.showSnackbar(event.message)
            is GoGameListEvent.OpenGame -> navController.navigate(
                GoApp.gameDetail(event.gameId)
            )
        }
    }
}

/**
 * Fills the Scaffold's snackbar slot, showing whatever snackbarHostState is currently displaying.
 */
private class GoGameListSnackbarHost(
    private val snackbarHostState: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            SnackbarHost(
                hostState = snackbarHostState,
            )
    }
}

/**
 * The top bar with the menu button that opens the drawer and the notification bell; the screen's
 * remembered scope is passed in so the open call can run after the click handler returns.
 */
@OptIn(ExperimentalMaterial3Api::class)
private class GoGameListTopBarContent(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onOpenNotifications: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            // open() suspends, so the menu click launches it in drawerScope instead of calling it
            // from the click handler.
            TopAppBar(
                title = { Text(stringResource(R.string.go_app_title)) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            drawerScope.launch {
                                // Every click starts its own coroutine, which suspends until the
                                // drawer has opened.
                                drawerState.open()
                            }
                        },
                        content = { Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.go_open_sidebar)) },
                    )
                },
                actions = { NotificationBell(onOpenNotifications) },
            )
    }
}
