/*
 * Adds a full-width button below a 12 dp gap as one item of a lazy list. Its label comes from a
 * string resource, and pressing it calls the given onNewGame callback unchanged.
 */
package org.telvara.chess.ui.list

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.height
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The "new game" button shown after the game cards.
 */
internal class GameCardGridNewGameItem(
    private val onNewGame: () -> Unit,
) : @Composable ((LazyItemScope) -> Unit) {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The spacer separates the button from the cards above it, and the LazyItemScope argument
        // is not used.
        Spacer(modifier = Modifier.height(12.dp))
        Button(onClick = onNewGame, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(org.telvara.chess.R.string.chess_new_game))
        }
    }
}
