/*
 * Renders one lazy-grid cell showing the current listings error. It reads the error from the
 * shared UI state and turns it into user-facing text, falling back to a string resource when that
 * text is empty. It draws the text in the theme's error color with 24 dp padding. Tracing wraps
 * the body, and the message lookup sits in its own replaceable group.
 */
package org.telvara.market.ui.selling

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import org.telvara.android.api.userMessage
import org.telvara.market.R

// LazyGridScope.item lambda: error text.
internal class ErrorTextItem(
    private val stateDelegate: State<MyListingsUiState>,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyGridItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the force bit (1) is clear, bit 16 is set and the composer can skip, the previous
        // output is kept and nothing below runs.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1494208004,
                changed,
                -1,
                "org.telvara.market.ui.selling.MyListingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MyListingsScreen.kt:195)"
            )
        }
        composer.startReplaceGroup(1598342906)
        // The error is asserted non-null, so this item must only be emitted while the state holds
        // an error; otherwise this throws NullPointerException.
        val text = userMessage(stateDelegate.value.error!!)
        // Falls back to a generic message when the error carries none.
        val message = if (text.isEmpty()) {
            stringResource(R.string.market_listings_load_failed, composer, 0)
        } else {
            text
        }
        composer.endReplaceGroup()
        // Read from the MaterialTheme color scheme in scope at this point of composition, so it
        // changes with whatever theme wraps the grid.
        val errorColor = MaterialTheme.getColorScheme(composer, 0).error
        // Default mask 131064: only text, modifier and color are set, the rest use Text's defaults.
        Text(
            message,
            Modifier.padding(24.dp),
            errorColor,
            TextUnit.Unspecified,
            null,
            null,
            null,
            TextUnit.Unspecified,
            null,
            null,
            TextUnit.Unspecified,
            TextOverflow.Clip,
            false,
            0,
            0,
            null,
            TextStyle.Default,
            composer,
            48,
            0,
            131064
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
