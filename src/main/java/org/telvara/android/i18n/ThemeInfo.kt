package org.telvara.android.i18n

import com.google.gson.annotations.SerializedName

/** A theme the server offers: its colour as hue (degrees) and chroma. */
data class ThemeInfo(
    val id: String = "",
    val name: String = "",
    val hue: Float = 0f,
    val chroma: Float = 0f,
)

/** The user's theme and its colours, with the themes to choose from. */
data class ThemeSettings(
    val id: String = "",
    val hue: Float = 0f,
    val chroma: Float = 0f,
    @SerializedName("hue_bg") val hueBg: Float = 0f,
    val themes: List<ThemeInfo> = emptyList(),
)
