/*
 * Fetches or changes the user's theme through the preferences API, then saves its hue, chroma and
 * background hue in the session, so the colors flow, and with it MochiTheme, picks up the new
 * colour. Both load and set go through save, which rethrows any exception as the result of
 * toMochiError.
 */
package org.telvara.android.ui.theme

import kotlinx.coroutines.flow.Flow
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.android.auth.TokenApi
import org.telvara.android.i18n.PreferencesApi
import org.telvara.android.i18n.ThemeRequest
import org.telvara.android.i18n.ThemeSettings
import javax.inject.Inject
import javax.inject.Singleton

/** The user's theme: chosen on the server, its colour saved in the session for [MochiTheme]. */
@Singleton
class ThemeRepository @Inject constructor(
    private val sessionManager: SessionManager,
    private val tokenApi: TokenApi,
    private val api: PreferencesApi,
) {
    val colors: Flow<ThemeColors?> = sessionManager.themeColors

    suspend fun load(): ThemeSettings = save { api.theme().data }

    suspend fun set(id: String): ThemeSettings = save { api.setTheme(ThemeRequest(id)).data }

    private suspend fun save(call: suspend () -> ThemeSettings): ThemeSettings {
        val theme = try {
            call()
        } catch (e: Exception) {
            throw e.toMochiError()
        }
        // Reached only after a successful call, so a failed request leaves the stored colour as it
        // was.
        sessionManager.saveTheme(theme.hue, theme.chroma, theme.hueBg)
        return theme
    }
}
