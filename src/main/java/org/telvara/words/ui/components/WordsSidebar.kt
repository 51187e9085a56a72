/*
 * Draws the words game's drawer content: a header, a new-game item, then the games split by status
 * into an active section and an ended section. Each section and its heading appear only when it
 * has games. Each game row shows its opponents and is marked selected when its id equals
 * selectedId. A your-turn badge appears only when the game is active and its current player equals
 * myIdentity. Taps go straight to the callbacks, and the composable keeps no state of its own.
 */
package org.telvara.words.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.words.R
import org.telvara.words.model.GameListItem

/** The drawer's games, running ones first then the ended ones, the [selectedId] marked, and a new-game entry. */
@Composable
fun WordsSidebar(
    games: List<GameListItem>,
    myIdentity: String,
    selectedId: String?,
    onGameClick: (GameListItem) -> Unit,
    onNewGame: () -> Unit,
) {
    Text(stringResource(R.string.words_sidebar_header), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
    NavigationDrawerItem(
        label = { Text(stringResource(R.string.words_sidebar_new_game)) },
        icon = { Icon(Icons.Default.Add, contentDescription = null) },
        selected = false,
        onClick = onNewGame,
        modifier = Modifier.padding(horizontal = 12.dp),
    )
    // With no games, this text appears and both sections are skipped below, so it is the only
    // content after the new-game item.
    if (games.isEmpty()) Text(stringResource(R.string.words_sidebar_empty), modifier = Modifier.padding(16.dp))
    // partition keeps the list's order inside each group, and any status other than "active",
    // whether "finished", "resigned" or unknown, lands in the ended group.
    val (active, ended) = games.partition { it.status == "active" }
    // Each heading is paired with its group, and the list's order puts the active section above
    // the ended one.
    listOf(R.string.words_sidebar_active to active, R.string.words_sidebar_completed to ended).forEach { (title, group) ->
        if (group.isEmpty()) return@forEach
        Text(stringResource(title), style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        group.forEach { game ->
            NavigationDrawerItem(
                label = { Text(game.opponents) },
                badge = if (game.status == "active" && game.current_player == myIdentity) {
                    { Text(stringResource(R.string.words_list_your_turn)) }
                } else null,
                selected = game.id == selectedId,
                onClick = { onGameClick(game) },
                modifier = Modifier.padding(horizontal = 12.dp),
            )
        }
    }
}
