/*
 * Checks the whole path for a theme: a theme id is saved on the server through the preferences
 * API, ThemeRepository reads it back, and MochiTheme then applies its colours to composed content.
 */
package org.telvara.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.android.auth.TokenApi
import org.telvara.android.i18n.`PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`
import org.telvara.android.i18n.ThemeRequest
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.signIn

@RunWith(RobolectricTestRunner::class)
class ThemeRepositoryTest {
    /**
     * Order 0 makes the server rule the outer rule, so the server is up before the compose rule
     * sets any content and is torn down after it.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    @Test
    fun themeChosenOnTheServerColoursTheApp() {
        server.signIn()
        val api = `PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`.`providePreferencesApi$lib_release`(server.retrofit)
        val themes = ThemeRepository_Factory.newInstance(server.session, server.retrofit.create(TokenApi::class.java), api)
        runBlocking {
            // The theme is set first so that load has a server value to read back; runBlocking
            // lets the suspend calls run inside a plain test method.
            api.setTheme(ThemeRequest("forest"))
            assertEquals("forest", themes.load().id)
        }
        var primary = Color.Unspecified
        compose.setContent { MochiTheme(server.session) { primary = MaterialTheme.colorScheme.primary } }
        // Pins the forest theme to hue 140 and chroma 0.1 in light mode; waitUntil polls for up to
        // 30 seconds because the theme reaches the composition asynchronously.
        compose.waitUntil(30_000) { primary == ColorSchemeGenerator.generate(140f, 0.1f, isDark = false).primary }
    }
}
