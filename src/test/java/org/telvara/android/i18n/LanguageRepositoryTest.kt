/*
 * Checks that picking a language sends it to the server and applies it to the locale of wrapped
 * contexts.
 */
package org.telvara.android.i18n

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.testing.ServerRule
import org.telvara.testing.signIn

@RunWith(RobolectricTestRunner::class)
class LanguageRepositoryTest {
    @get:Rule val server = ServerRule()

    @Test
    fun changingTheLanguageSetsItOnTheServerAndAsksForARecreate() = runBlocking {
        server.signIn()
        // Gets the preferences API from the generated provider, bound to the test server's
        // retrofit.
        val api = `PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`.`providePreferencesApi$lib_release`(server.retrofit)
        val languages = LanguageRepository_Factory.newInstance(server.context, server.session, api)

        assertTrue(languages.set("de"))
        assertEquals("de", api.language().data.language)
        assertEquals("de", LanguageRepository.wrap(server.context).resources.configuration.locales[0].language)
        // Right after set, load is expected to return false.
        assertFalse(languages.load())
    }
}
