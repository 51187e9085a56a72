package org.telvara.words.ui.list

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.words.ui.components.WordsSidebar

/** Drawer body listing the caller's games. Picking a game or starting a new one
 *  closes the drawer first; a game is opened by its fingerprint, or by its id
 *  when the fingerprint is missing or blank. */
internal class GameListSidebarContent(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onGameClick: (String) -> Unit,
    private val uiState: State<WordsGameListUiState>,
    private val showNewGameDialog: MutableState<Boolean>,
) {
    /**
     * Reading uiState.value during composition makes the sidebar recompose whenever the games or
     * identity change.
     */
    @Composable
    operator fun invoke() {
        // Closing the drawer is launched, not awaited, so the game opens or the new-game dialog
        // shows while the drawer is still sliding shut.
        WordsSidebar(
            games = uiState.value.games,
            myIdentity = uiState.value.myIdentity,
            null,
            onGameClick = { game ->
                scope.launch { drawerState.close() }
                onGameClick(game.fingerprint?.takeIf { it.isNotBlank() } ?: game.id)
            },
            onNewGame = {
                scope.launch { drawerState.close() }
                showNewGameDialog.value = true
            },
        )
    }
}
