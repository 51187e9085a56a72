package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json

/**
 * Stands in for a Nominatim place search (`_/places/search?q=`): a name search over a few cities,
 * answered in Nominatim's JSON shape.
 */
fun StubServer.installPlaces() {
    route("GET", "/_/places/search") { call ->
        val query = call.query("q").orEmpty().trim()
        json(
            PLACES.filter { query.isNotEmpty() && it.displayName.contains(query, ignoreCase = true) }.map {
                // Real Nominatim results also carry place_id, osm_type, importance, boundingbox
                // and more; this stub sends only these four fields.
                mapOf("display_name" to it.displayName, "name" to it.displayName.substringBefore(','), "lat" to it.lat.toString(), "lon" to it.lon.toString())
            },
        )
    }
}

private class Place(val displayName: String, val lat: Double, val lon: Double)

private val PLACES = listOf(
    Place("Paris, Île-de-France, France", 48.8566, 2.3522),
    Place("London, England, United Kingdom", 51.5074, -0.1278),
    Place("Berlin, Germany", 52.5200, 13.4050),
    Place("Madrid, Community of Madrid, Spain", 40.4168, -3.7038),
    Place("Rome, Lazio, Italy", 41.9028, 12.4964),
    Place("Lisbon, Portugal", 38.7223, -9.1393),
    Place("Amsterdam, North Holland, Netherlands", 52.3676, 4.9041),
    Place("Vienna, Austria", 48.2082, 16.3738),
    Place("Prague, Czechia", 50.0755, 14.4378),
    Place("New York, New York, United States", 40.7128, -74.0060),
    Place("Tokyo, Japan", 35.6762, 139.6503),
    Place("Sydney, New South Wales, Australia", -33.8688, 151.2093),
    Place("Paris, Texas, United States", 33.6609, -95.5555),
)
