package org.telvara.chess.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.chess.ui.components.ChessSidebarGame

// Item content of the second items() block: a card per game, showing the game's status label.
internal class GameCardGridItemWithStatus(
    private val items: List<ChessSidebarGame>,
    private val serverUrl: String,
    private val onOpenGame: Function1<String, Unit>,
) : @Composable ((LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, idx: Int) {
        val game = this.items.get(idx)
        val status = game.statusLabel
        // This matches the first block except for the status label. Remembering the click lambda
        // by callback and game keeps it stable across recompositions.
        GameCard(game, this.serverUrl, status, remember(onOpenGame, game) { { onOpenGame.invoke(game.id) } })
    }
}
