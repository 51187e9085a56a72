/*
 * Checks the scheme that ColorSchemeGenerator.generate builds from a hue, a chroma and a dark
 * flag. Light and dark variants swap the luminance of background and text and keep fixed error
 * colours. Hue and chroma inputs are normalised before they are used.
 */
package org.telvara.android.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorSchemeGeneratorTest {
    @Test
    fun lightAndDarkSchemesInvertLightness() {
        val light = ColorSchemeGenerator.generate(210f, 0.15f, isDark = false)
        val dark = ColorSchemeGenerator.generate(210f, 0.15f, isDark = true)
        // Luminance runs from 0 for black to 1 for white, so above 0.9 means a near-white
        // background and below 0.05 means near-black text; dark mode reverses this, with a looser
        // floor of 0.7 for its text.
        assertTrue(light.background.luminance() > 0.9f)
        assertTrue(light.onBackground.luminance() < 0.05f)
        assertTrue(dark.background.luminance() < 0.05f)
        assertTrue(dark.onBackground.luminance() > 0.7f)
        assertEquals(Color.White, light.onPrimary)
        assertEquals(ErrorRed, light.error)
        assertEquals(ErrorRedLight, dark.error)
    }

    @Test
    fun hueWrapsAndChromaIsClamped() {
        // -30 must give the same colours as 330 (-30 + 360), so negative hues wrap around the
        // colour circle instead of clamping to 0.
        val wrapped = ColorSchemeGenerator.generate(-30f, 0.1f, isDark = false)
        val plain = ColorSchemeGenerator.generate(330f, 0.1f, isDark = false)
        assertEquals(plain.primary, wrapped.primary)
        assertEquals(plain.tertiary, wrapped.tertiary)
        // Chroma past 0.2 saturates fully; zero chroma still leaves the primary colourful.
        assertEquals(
            ColorSchemeGenerator.generate(120f, 0.2f, isDark = true).primary,
            ColorSchemeGenerator.generate(120f, 5f, isDark = true).primary,
        )
        // A true grey would have equal red and green channels, so unequal channels are the check
        // that some colour remains.
        val grey = ColorSchemeGenerator.generate(120f, 0f, isDark = false).primary
        assertNotEquals(grey.red, grey.green)
    }
}
