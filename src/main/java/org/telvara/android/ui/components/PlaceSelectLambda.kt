package org.telvara.android.ui.components

import androidx.compose.runtime.MutableState
import org.telvara.android.model.PlaceData
import org.telvara.android.places.NominatimPlace
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

private class PlaceSelectLambda(
    private val place: NominatimPlace,
    private val data: PlaceData,
    private val onSelect: (PlaceData) -> Unit,
    private val suppressSearch: MutableState<Boolean>,
    private val suggestions: MutableState<List<NominatimPlace>>,
    private val searching: MutableState<Boolean>,
    private val noResults: MutableState<Boolean>,
    private val queryText: MutableState<String>,
    private val mapView: MapView,
) : Function0<Unit> {
    override fun invoke() {
        // Set before queryText changes so SearchCollector skips the emission this causes.
        suppressSearch.value = true
        suggestions.value = emptyList()
        searching.value = false
        noResults.value = false
        // Blank name falls back to displayName before its first comma: "Paris, France" gives
        // "Paris".
        queryText.value = data.name.ifBlank { place.displayName.takeWhile { it != ',' } }
        onSelect(data)
        // (0, 0) counts as no position; the map stays put.
        if (data.lat != 0.0 || data.lon != 0.0) {
            mapView.controller.setCenter(GeoPoint(data.lat, data.lon))
        }
    }
}
