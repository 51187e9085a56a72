package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Fee preview section. */
internal class FeePreviewSection(
    private val priceMinor: Long, private val stateDelegate: State<EditUiState>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        if ((p3 and 0x11) == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                -1268338139,
                p3,
                -1,
                "org.telvara.market.ui.editor.EditListingScreen.<anonymous>.<anonymous>.<anonymous> (EditListingScreen.kt:318)"
            )
            // priceMinor is fixed when this section is built, while currency and pricing are read
            // from the state on every composition; a new price needs a new section instance.
            FeePreview(
                priceMinor = priceMinor,
                currency = stateDelegate.value.currency,
                pricing = stateDelegate.value.pricing,
                p2,
                0
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }

}
