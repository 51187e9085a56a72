/*
 * Builds Material 3 light or dark colour schemes from one hue and a chroma value. generate turns
 * chroma into a saturation factor and picks the light or dark builder. Each builder fills its
 * roles through hslColor, scaling fixed saturation multipliers by that factor and using fixed
 * lightness levels. Tertiary roles use the hue shifted by 60 degrees, and the error roles reuse
 * the fixed reds from the colour constants.
 */
package org.telvara.android.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

object ColorSchemeGenerator {
    /** Generate a Material 3 color scheme from a hue and chroma. */
    fun generate(hue: Float, chroma: Float, isDark: Boolean): ColorScheme {
        // A chroma of 0.2 or more gives full saturation, and lower values scale linearly down to a
        // floor of 0.2. For example, chroma 0.05 gives 0.25, chroma 0.02 gives 0.1 which is raised
        // to 0.2, and chroma 0.5 gives 2.5 which is capped at 1.
        val sat = (chroma / 0.2f).coerceIn(0.2f, 1f)
        return if (isDark) darkScheme(hue, sat) else lightScheme(hue, sat)
    }

    /**
     * Primary sits at mid lightness 0.45 with white content on it. Containers sit near 0.9 and
     * their content at 0.15, so text contrasts with its fill.
     */
    private fun lightScheme(hue: Float, sat: Float): ColorScheme = lightColorScheme(
        primary = hslColor(hue, 0.85f * sat, 0.45f),
        onPrimary = Color.White,
        primaryContainer = hslColor(hue, 0.5f * sat, 0.9f),
        onPrimaryContainer = hslColor(hue, 0.8f * sat, 0.15f),
        secondary = hslColor(hue, 0.12f * sat, 0.4f),
        onSecondary = Color.White,
        secondaryContainer = hslColor(hue, 0.1f * sat, 0.92f),
        onSecondaryContainer = hslColor(hue, 0.1f * sat, 0.15f),
        tertiary = hslColor(hue + 60f, 0.5f * sat, 0.42f),
        onTertiary = Color.White,
        tertiaryContainer = hslColor(hue + 60f, 0.3f * sat, 0.9f),
        onTertiaryContainer = hslColor(hue + 60f, 0.5f * sat, 0.15f),
        error = ErrorRed,
        onError = Color.White,
        errorContainer = ErrorRedLight,
        onErrorContainer = ErrorRed,
        background = hslColor(hue, 0.02f * sat, 0.98f),
        onBackground = hslColor(hue, 0.02f * sat, 0.1f),
        surface = hslColor(hue, 0.02f * sat, 0.98f),
        onSurface = hslColor(hue, 0.02f * sat, 0.1f),
        surfaceVariant = hslColor(hue, 0.05f * sat, 0.93f),
        onSurfaceVariant = hslColor(hue, 0.05f * sat, 0.3f),
        outline = hslColor(hue, 0.05f * sat, 0.5f),
        outlineVariant = hslColor(hue, 0.04f * sat, 0.8f),
    )

    /**
     * Reverses the light pattern: accents sit around 0.72 to 0.75 with content at 0.15, and
     * containers sit near 0.22 to 0.25 with content at 0.88.
     */
    private fun darkScheme(hue: Float, sat: Float): ColorScheme = darkColorScheme(
        primary = hslColor(hue, 0.65f * sat, 0.75f),
        onPrimary = hslColor(hue, 0.8f * sat, 0.15f),
        primaryContainer = hslColor(hue, 0.6f * sat, 0.25f),
        onPrimaryContainer = hslColor(hue, 0.45f * sat, 0.88f),
        secondary = hslColor(hue, 0.1f * sat, 0.75f),
        onSecondary = hslColor(hue, 0.08f * sat, 0.15f),
        secondaryContainer = hslColor(hue, 0.1f * sat, 0.22f),
        onSecondaryContainer = hslColor(hue, 0.08f * sat, 0.88f),
        tertiary = hslColor(hue + 60f, 0.4f * sat, 0.72f),
        onTertiary = hslColor(hue + 60f, 0.4f * sat, 0.15f),
        tertiaryContainer = hslColor(hue + 60f, 0.3f * sat, 0.25f),
        onTertiaryContainer = hslColor(hue + 60f, 0.3f * sat, 0.88f),
        error = ErrorRedLight,
        onError = ErrorRed,
        errorContainer = ErrorRed,
        onErrorContainer = ErrorRedLight,
        background = hslColor(hue, 0.03f * sat, 0.08f),
        onBackground = hslColor(hue, 0.02f * sat, 0.9f),
        surface = hslColor(hue, 0.03f * sat, 0.08f),
        onSurface = hslColor(hue, 0.02f * sat, 0.9f),
        surfaceVariant = hslColor(hue, 0.04f * sat, 0.15f),
        onSurfaceVariant = hslColor(hue, 0.04f * sat, 0.8f),
        outline = hslColor(hue, 0.04f * sat, 0.45f),
        outlineVariant = hslColor(hue, 0.04f * sat, 0.25f),
    )

    /** Create a Color from HSL. Normalizes hue to 0-360, clamps S and L to 0-1. */
    private fun hslColor(hue: Float, saturation: Float, lightness: Float): Color {
        // Using mod rather than rem keeps the result non-negative, so shifted hues wrap around. A
        // hue of 330 plus 60 gives 390, which becomes 30, and a hue of -30 becomes 330.
        val h = hue.mod(360f)
        // Color.hsl rejects saturation or lightness outside 0 to 1, so both are clamped here.
        // Since sat is capped at 1, the multipliers used above never push saturation past it.
        val s = saturation.coerceIn(0f, 1f)
        val l = lightness.coerceIn(0f, 1f)
        return Color.hsl(h, s, l)
    }
}
