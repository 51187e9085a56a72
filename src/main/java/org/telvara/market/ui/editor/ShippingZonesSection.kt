package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.telvara.market.model.ShippingOption

/** Shipping zones editor section. */
internal class ShippingZonesSection(
    private val viewModel: EditListingViewModel, private val stateDelegate: State<EditUiState>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // When the changed flags under mask 0x11 equal 0x10 and the composer is skipping, the
        // previous output is kept and nothing below runs.
        if ((p3 and 0x11) == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                1473541796,
                p3,
                -1,
                "org.telvara.market.ui.editor.EditListingScreen.<anonymous>.<anonymous>.<anonymous> (EditListingScreen.kt:280)"
            )
            // Reuse the remembered callback while the view model instance is unchanged.
            p2.startReplaceGroup(2058291632)
            // Compared by identity: a new view model instance forces a fresh callback, and
            // Composer.Empty marks the first pass with nothing stored yet.
            val changedInstance = p2.changedInstance(viewModel)
            var onZonesChanged = p2.rememberedValue()
            if (changedInstance || onZonesChanged === Composer.Empty) {
                onZonesChanged = viewModel::setZones
                p2.updateRememberedValue(onZonesChanged)
            }
            p2.endReplaceGroup()
            ShippingZonesEditor(
                zones = stateDelegate.value.zones,
                currency = stateDelegate.value.currency,
                onZonesChanged = onZonesChanged as (List<ShippingOption>) -> Unit,
                modifier = null,
                p2,
                0,
                8
            )
            // Closes the trace opened above, under the same check, so start and end always stay
            // paired.
            if (isTraceInProgress()) traceEventEnd()
        }
    }

}
