package org.telvara.chess.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.chess.ui.components.ChessSidebarGame

// Item content of the first items() block: a card per game, without a status label.
internal class GameCardGridItem(
    private val items: List<ChessSidebarGame>,
    private val serverUrl: String,
    private val onOpenGame: Function1<String, Unit>,
) : @Composable ((LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, idx: Int) {
        val game = this.items.get(idx)
        // A null status hides the label. The click lambda is remembered per callback and game, so
        // it is rebuilt only when either changes.
        GameCard(game, this.serverUrl, null, remember(onOpenGame, game) { { onOpenGame.invoke(game.id) } })
    }
}
