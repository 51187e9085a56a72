package org.telvara.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.telvara.android.auth.SessionManager

/** The user's theme colour: hue in degrees, chroma, and the background's hue. */
data class ThemeColors(val hue: Float, val chroma: Float, val hueBg: Float)

/** The saved theme colour (stored as text), or null before any theme is loaded. */
val SessionManager.themeColors: Flow<ThemeColors?>
    get() = data.map { prefs ->
        val hue = prefs[SessionManager.KEY_THEME_HUE]?.toFloatOrNull() ?: return@map null
        val chroma = prefs[SessionManager.KEY_THEME_CHROMA]?.toFloatOrNull() ?: return@map null
        ThemeColors(hue, chroma, prefs[SessionManager.KEY_THEME_HUE_BG]?.toFloatOrNull() ?: hue)
    }

/** MaterialTheme in the saved theme colour, light or dark as the system is. */
@Composable
fun MochiTheme(sessionManager: SessionManager, content: @Composable () -> Unit) {
    val flow = remember(sessionManager) { sessionManager.themeColors }
    val colors by flow.collectAsState(initial = null)
    val dark = isSystemInDarkTheme()
    val scheme = remember(colors, dark) {
        colors?.let { ColorSchemeGenerator.generate(it.hue, it.chroma, dark) }
            ?: if (dark) darkColorScheme(primary = Blue80) else lightColorScheme(primary = Blue40)
    }
    MaterialTheme(colorScheme = scheme, content = content)
}
