/*
 * Renders one lazy-list row: the index selects a Game from items, a remembered callback passes
 * that game to onOpen, and GameCard draws it. Change flags for scope and index are settled first
 * so that an unchanged row can skip its body on recomposition.
 */
package org.telvara.go.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.telvara.go.model.Game

private class GameListItemContent(
    private val items: List<Game>,
    private val onOpen: (Game) -> Unit,
) : @Composable LazyItemScope.(Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed = changed

        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // If the caller left a parameter's change bits unset, the composer is asked whether that
        // value differs from the last pass.
        if (changed and 0b0110 == 0) changed = changed or if (composer.changed(scope)) 0b0100 else 0b0010
        if (changed and 0b00110000 == 0) changed = changed or if (composer.changed(index)) 0b00100000 else 0b00010000

        // The body is skipped only when no change is recorded and the composer allows skipping.
        if (changed and 0b10010011 == 0b10010010 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }

            // index must lie within items or the lookup throws.
            val game = items[index]

            composer.startReplaceGroup(-1146585860)
            composer.startReplaceGroup(-314080345)
            // The click handler is remembered until the callback or the game changes.
            val invalid =
                composer.changed(onOpen) or composer.changed(game)
            var it = composer.rememberedValue()
            // Composer.Empty means nothing was stored yet, as on first composition.
            if (invalid || it === Composer.Empty) {
                it = { onOpen(game) }
                composer.updateRememberedValue(it)
            }
            val onClick = it as () -> Unit
            composer.endReplaceGroup()

            GameCard(game, onClick, composer, 0)

            composer.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
