package org.telvara.android.places

import com.google.gson.annotations.SerializedName
import org.telvara.android.model.PlaceData

/** One Nominatim search result; its coordinates come as text. */
data class NominatimPlace(
    @SerializedName("display_name") val displayName: String = "",
    val name: String = "",
    val lat: String = "0",
    val lon: String = "0",
) {
    fun toPlaceData() = PlaceData(name, lat.toDoubleOrNull() ?: 0.0, lon.toDoubleOrNull() ?: 0.0)
}
