/*
 * Place name entry with live suggestions from a Nominatim search service and a small osmdroid map.
 * Typing writes queryText; a snapshotFlow of that text, debounced by SEARCH_DELAY, feeds
 * SearchCollector, which runs the search and sets suggestions, the searching spinner and the
 * no-results flag. Tapping a suggestion runs PlaceSelectLambda, which writes the chosen name back
 * into queryText, reports the place and recentres the map. The composable and both classes share
 * the same MutableState objects, and suppressSearch is the handshake that stops a name written by
 * a pick from being searched again.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.telvara.android.R
import org.telvara.android.model.PlaceData
import org.telvara.android.places.NominatimPlace
import org.telvara.android.places.NominatimService

@EntryPoint
@InstallIn(SingletonComponent::class)
interface PlacePickerEntryPoint {
    fun nominatimService(): NominatimService
}

/** A place name field that searches as it is typed and offers the matches; the map shows the chosen place. */
@OptIn(FlowPreview::class)
@Composable
fun PlacePicker(
    value: PlaceData?,
    onPlaceSelected: (PlaceData) -> Unit,
    modifier: Modifier = Modifier,
    service: NominatimService = LocalContext.current.let { context ->
        remember { EntryPointAccessors.fromApplication(context, PlacePickerEntryPoint::class.java).nominatimService() }
    },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts from the given place's name, or from empty text when no place is given.
    val queryText = remember { mutableStateOf(value?.name.orEmpty()) }
    // The name of a place given at the start is not searched.
    val suppressSearch = remember { mutableStateOf(value != null) }
    val suggestions = remember { mutableStateOf(emptyList<NominatimPlace>()) }
    val searching = remember { mutableStateOf(false) }
    val noResults = remember { mutableStateOf(false) }
    // One MapView is created per composition; the given place sets only its first centre, and
    // later recentring is done by PlaceSelectLambda.
    val mapView = remember {
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            // The zoom is fixed at 12 and is not changed by later picks.
            controller.setZoom(12.0)
            value?.let { controller.setCenter(GeoPoint(it.lat, it.lon)) }
        }
    }
    // onDetach releases the map's resources when the picker leaves composition.
    DisposableEffect(Unit) { onDispose { mapView.onDetach() } }
    // Keyed on service, so a new service restarts the pipeline. snapshotFlow emits the current
    // text first, which sends a starting name through the same suppression check that
    // suppressSearch's initial value answers.
    LaunchedEffect(service) {
        snapshotFlow { queryText.value }
            .debounce(SEARCH_DELAY)
            .collect(SearchCollector(scope, suppressSearch, suggestions, searching, noResults, service))
    }

    Column(modifier) {
        OutlinedTextField(
            value = queryText.value,
            onValueChange = { queryText.value = it },
            label = { Text(stringResource(R.string.place_picker_name)) },
            trailingIcon = if (searching.value) {
                { CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) }
            } else {
                // A null trailing icon removes the slot entirely rather than leaving an empty
                // space.
                null
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Each suggestion gets its own click handler, built with the place already converted to
        // PlaceData.
        suggestions.value.forEach { place ->
            Text(
                text = place.displayName,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = PlaceSelectLambda(
                            place, place.toPlaceData(), onPlaceSelected, suppressSearch, suggestions, searching, noResults,
                            queryText, mapView,
                        ),
                    )
                    .padding(vertical = 8.dp, horizontal = 4.dp),
            )
        }
        // Shown only after a search of two or more trimmed characters came back empty or failed.
        if (noResults.value) {
            Text(
                text = stringResource(R.string.place_picker_no_results),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(4.dp),
            )
        }
        // The map shows only for a place passed in with a position other than (0, 0); after a pick
        // it appears once the caller passes the picked place back as value.
        if (value != null && (value.lat != 0.0 || value.lon != 0.0)) {
            AndroidView(factory = { mapView }, modifier = Modifier.fillMaxWidth().height(160.dp).padding(top = 8.dp))
        }
    }
}

/**
 * Milliseconds of quiet after the last change before a search runs.
 */
private const val SEARCH_DELAY = 400L

/**
 * Collects the debounced text in the LaunchedEffect's coroutine, so restarting that effect cancels
 * a search in flight.
 */
private class SearchCollector(
    private val scope: CoroutineScope,
    private val suppressSearch: MutableState<Boolean>,
    private val suggestions: MutableState<List<NominatimPlace>>,
    private val searching: MutableState<Boolean>,
    private val noResults: MutableState<Boolean>,
    private val service: NominatimService,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // One query change is skipped right after a place was picked
        if (suppressSearch.value) {
            // Cleared at once so only the single next change is skipped.
            suppressSearch.value = false
            return
        }
        val trimmed = value.trim()
        // Under two trimmed characters, e.g. "a ", suggestions clear without searching.
        if (trimmed.length < 2) {
            suggestions.value = emptyList()
            searching.value = false
            noResults.value = false
            return
        }
        // The spinner is turned on and any earlier no-results note is cleared before the suspend
        // call; earlier suggestions stay listed until the result replaces them.
        searching.value = true
        noResults.value = false
        // A failed search shows as no results; a cancelled one (the picker restarted or left) shows nothing.
        val result = runCatching { service.search(trimmed) }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        suggestions.value = result
        searching.value = false
        // Example: a query with no match gives an empty list, hides the spinner and shows the
        // no-results line.
        noResults.value = result.isEmpty()
    }
}

/**
 * Click handler for one suggestion, written as a Function0 class; it owns no state, only
 * references to the picker's state holders and its map.
 */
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
        // Blank name falls back to displayName before its first comma: "Paris, France" gives
        // "Paris".
        val name = data.name.ifBlank { place.displayName.takeWhile { it != ',' } }
        // Set before queryText changes so SearchCollector skips the emission this causes; an unchanged text emits none.
        suppressSearch.value = name != queryText.value
        // Suggestions and flags are cleared at once, so the list closes on the tap itself rather
        // than waiting on a search.
        suggestions.value = emptyList()
        searching.value = false
        noResults.value = false
        queryText.value = name
        // onSelect receives the place data unchanged, even when the shown name was taken from
        // displayName.
        onSelect(data)
        // (0, 0) counts as no position; the map stays put.
        if (data.lat != 0.0 || data.lon != 0.0) {
            mapView.controller.setCenter(GeoPoint(data.lat, data.lon))
        }
    }
}
