/*
 * Shows an osmdroid map inside Compose: either a single place pinned with a marker, or a
 * straight-line route between two places with a marker at each end. One MapView is created per
 * composition. It is resumed when the composable enters and paused when it leaves. On each update
 * pass its overlays are cleared and rebuilt from the current arguments. When both a place and a
 * route are given, the place wins. When neither has usable coordinates, the map is left empty at
 * its previous center and zoom.
 */
package org.telvara.android.ui.components

import android.graphics.Color
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.telvara.android.model.PlaceData
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * Compose AndroidView wrapper around osmdroid's MapView.
 */
@Composable
fun LocationMapView(
    place: PlaceData? = null,
    start: PlaceData? = null,
    end: PlaceData? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    // remember keeps this one MapView across recompositions, so the factory below hands back the
    // same instance and its tiles and zoom survive.
    val mapView = remember {
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            controller.setZoom(14.0)
        }
    }

    // Lifecycle: resume/pause
    DisposableEffect(Unit) {
        // Keyed on Unit, this runs once on entry, and onPause fires only when the composable
        // leaves composition.
        mapView.onResume()
        onDispose { mapView.onPause() }
    }

    AndroidView(
        factory = { mapView },
        modifier = modifier
            .fillMaxWidth()
            .height(180.dp)
            .clip(RoundedCornerShape(8.dp)),
        update = { mv ->
            mv.overlays.clear()

            when {
                // Single place marker
                place != null && (place.lat != 0.0 || place.lon != 0.0) -> {
                    // A point at exactly 0.0, 0.0 counts as missing coordinates, so a place there
                    // falls through to the route case.
                    val geoPoint = GeoPoint(place.lat, place.lon)
                    mv.controller.setCenter(geoPoint)
                    mv.controller.setZoom(14.0)

                    val marker = Marker(mv).apply {
                        position = geoPoint
                        title = place.name
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    }
                    mv.overlays.add(marker)
                }

                // Route: start → end with polyline
                start != null && end != null &&
                    (start.lat != 0.0 || start.lon != 0.0) &&
                    (end.lat != 0.0 || end.lon != 0.0) -> {
                    val startGeo = GeoPoint(start.lat, start.lon)
                    val endGeo = GeoPoint(end.lat, end.lon)

                    // The center is the plain average of the endpoints, so start 10,20 and end
                    // 20,40 center at 15,30; zoom 6 is fixed and is not fitted to the two points.
                    val centerLat = (start.lat + end.lat) / 2
                    val centerLon = (start.lon + end.lon) / 2
                    mv.controller.setCenter(GeoPoint(centerLat, centerLon))
                    mv.controller.setZoom(6.0)

                    // The route is one straight segment between the endpoints, added before the
                    // markers so the markers draw on top of it.
                    val polyline = Polyline().apply {
                        addPoint(startGeo)
                        addPoint(endGeo)
                        outlinePaint.color = Color.parseColor("#4285F4")
                        outlinePaint.strokeWidth = 6f
                    }
                    mv.overlays.add(polyline)

                    val startMarker = Marker(mv).apply {
                        position = startGeo
                        title = start.name
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    }
                    val endMarker = Marker(mv).apply {
                        position = endGeo
                        title = end.name
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    }
                    mv.overlays.add(startMarker)
                    mv.overlays.add(endMarker)
                }
            }

            mv.invalidate()
        },
    )
}
