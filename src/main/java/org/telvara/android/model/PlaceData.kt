package org.telvara.android.model

/** A named place; (0, 0) stands for no position. */
data class PlaceData(
    val name: String,
    val lat: Double = 0.0,
    val lon: Double = 0.0,
)
