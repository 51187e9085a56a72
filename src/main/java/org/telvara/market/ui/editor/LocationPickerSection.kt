package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.google.gson.Gson
import org.telvara.android.model.PlaceData
import org.telvara.android.ui.components.PlacePicker

/** Location picker section. */
internal class LocationPickerSection(
    private val viewModel: EditListingViewModel, private val stateDelegate: State<EditUiState>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // Same skip rule as the other sections: flags 0x10 under mask 0x11 and a skipping composer
        // keep the previous output.
        if ((p3 and 0x11) == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                129785547,
                p3,
                -1,
                "org.telvara.market.ui.editor.EditListingScreen.<anonymous>.<anonymous>.<anonymous> (EditListingScreen.kt:290)"
            )
            // Reading the state here, during composition, makes a change of location recompose
            // this section.
            val location = stateDelegate.value.location
            // Parse the stored location again only when it changes.
            p2.startReplaceGroup(2058298977)
            // Keyed by equality on the stored location, so an equal value keeps the earlier parse
            // result instead of parsing again.
            val changed = p2.changed(location)
            var value = p2.rememberedValue()
            if (changed || value === Composer.Empty) {
                value = parseLocationToPlace(stateDelegate.value.location)
                p2.updateRememberedValue(value)
            }
            p2.endReplaceGroup()
            // Reuse the remembered callback while the view model instance is unchanged.
            p2.startReplaceGroup(2058305536)
            val changedInstance = p2.changedInstance(viewModel)
            var onPlaceSelected = p2.rememberedValue()
            if (changedInstance || onPlaceSelected === Composer.Empty) {
                // The chosen place is handed to the view model as its Gson JSON string, with a new
                // Gson built for each selection.
                onPlaceSelected = { place: PlaceData ->
                    val json = Gson().toJson(place)
                    viewModel.setLocation(json)
                }
                p2.updateRememberedValue(onPlaceSelected)
            }
            p2.endReplaceGroup()
            // The parsed place may be null, so the cast keeps it nullable for the picker.
            PlacePicker(
                value = value as PlaceData?,
                onPlaceSelected = onPlaceSelected as (PlaceData) -> Unit,
                modifier = null,
                p2,
                PlaceData.`$stable`,
                4
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }

}
