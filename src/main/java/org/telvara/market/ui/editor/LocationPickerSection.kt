package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.google.gson.Gson
import org.telvara.android.model.PlaceData
import org.telvara.android.ui.components.PlacePicker

/** Location picker section. */
internal class LocationPickerSection(
    private val viewModel: EditListingViewModel, private val stateDelegate: State<EditUiState>,
) {

    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: ColumnScope) {
        // Reading the state here, during composition, makes a change of location recompose
        // this section.
        val location = stateDelegate.value.location
        // Parse the stored location again only when it changes; an equal value keeps the earlier
        // parse result.
        val value = remember(location) { parseLocationToPlace(location) }
        // Reuse the remembered callback while the view model instance is unchanged. The chosen
        // place is handed to the view model as its Gson JSON string.
        val onPlaceSelected = remember(viewModel) {
            { place: PlaceData -> viewModel.setLocation(Gson().toJson(place)) }
        }
        PlacePicker(value = value, onPlaceSelected = onPlaceSelected)
    }

}
