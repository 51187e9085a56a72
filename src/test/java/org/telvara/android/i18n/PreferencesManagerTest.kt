/*
 * Drives PreferencesManager against the test server. It checks that the format the manager
 * publishes follows the preferences set through it.
 */
package org.telvara.android.i18n

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.android.auth.AuthApi
import org.telvara.android.auth.AuthRepository_Factory
import org.telvara.android.auth.TokenApi
import org.telvara.testing.ServerRule
import org.telvara.testing.signIn

@RunWith(RobolectricTestRunner::class)
class PreferencesManagerTest {
    @get:Rule val server = ServerRule()

    @Test
    fun preferencesSetOnTheServerShapeTheFormat() = runBlocking {
        server.signIn()
        val api = `PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`.`providePreferencesApi$lib_release`(server.retrofit)
        val auth = AuthRepository_Factory.newInstance(
            server.retrofit.create(AuthApi::class.java),
            server.retrofit.create(TokenApi::class.java),
            server.session,
        )
        // The manager uses the same session and API as the test, so whatever it sets can be read
        // back directly through api.
        val preferences = PreferencesManager_Factory.newInstance(server.context, server.session, api, auth)
        preferences.set("timestamp_display", "relative")
        // With relative display, a time three days back formats as 3 d ago.
        assertEquals("3 d ago", formatTimestamp(preferences.format.value, System.currentTimeMillis() / 1000 - 3 * 86_400))

        preferences.set("date_format", "yyyy-MM-dd")
        preferences.set("timezone", "UTC")
        assertEquals("yyyy-MM-dd", api.preferences().data["date_format"])
        // Reloads from the server so the format is rebuilt with the new date pattern and timezone.
        preferences.load()
        // 1,000,000 s is 11.57 days after the epoch, so in UTC the expected day is the epoch's
        // twelfth.
        assertEquals("1970-01-12", preferences.format.value.formatDate(1_000_000))
    }
}
