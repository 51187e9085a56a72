/*
 * Drives AppGate with a real AppBootstrapViewModel against the test server and checks which stage
 * it reaches. The cases are: ready after loading tokens, theme, language and preferences; a choice
 * of remembered accounts when signed out; reactivation of an account due for purge; sign-in after
 * the server drops the session; and an OAuth link return arriving by deep link. gate() wires the
 * repositories from the server rule's session and retrofit. It shows placeholder texts for the
 * sign-in screen and for the apps, so each stage can be seen on screen.
 */
package org.telvara.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.android.account.MochiAccount
import org.telvara.android.auth.AuthModule
import org.telvara.android.auth.AuthModule_ProvideAuthApiFactory
import org.telvara.android.auth.AuthRepository_Factory
import org.telvara.android.auth.SessionManager
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LanguageRepository_Factory
import org.telvara.android.i18n.LanguageRequest
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.PreferenceRequest
import org.telvara.android.i18n.PreferencesManager_Factory
import org.telvara.android.i18n.`PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`
import org.telvara.android.i18n.ThemeRequest
import org.telvara.android.ui.theme.ThemeRepository_Factory
import org.telvara.stubs.schedulePurge
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until
import org.telvara.testing.signIn

@RunWith(RobolectricTestRunner::class)
class AppGateTest {
    /**
     * The server rule runs before the compose rule, so the session exists when content is set.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * A getter, so each use reads the rule's current session.
     */
    private val session get() = server.session
    private val prefsApi by lazy { `PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`.`providePreferencesApi$lib_release`(server.retrofit) }
    private val authRepository by lazy {
        AuthRepository_Factory.newInstance(
            AuthModule_ProvideAuthApiFactory.provideAuthApi(server.retrofit),
            AuthModule.provideTokenApi(server.retrofit),
            session,
        )
    }
    /**
     * One PreferencesManager per test, shared by the gate and by the assertions on its format.
     */
    private val preferences by lazy { PreferencesManager_Factory.newInstance(server.context, session, prefsApi, authRepository) }
    /**
     * Counts onRecreateForLocale calls, and the ready test expects exactly one.
     */
    private var recreated = 0
    private val gates = mutableListOf<AppBootstrapViewModel>()

    // A gate watches the session: left over, it would act on the next test's sign-out.
    @After
    fun cancelGates() = gates.forEach { it.viewModelScope.cancel() }

    /**
     * Builds the bootstrap view model with theme and language repositories over the same session
     * and preferences API. It records the view model for cleanup, then sets it as the content.
     */
    private fun gate(): AppBootstrapViewModel {
        val vm = AppBootstrapViewModel_Factory.newInstance(
            session,
            authRepository,
            ThemeRepository_Factory.newInstance(session, AuthModule.provideTokenApi(server.retrofit), prefsApi),
            LanguageRepository_Factory.newInstance(server.context, session, prefsApi),
            preferences,
            server.context,
        ).also { gates += it }
        compose.setContent {
            CompositionLocalProvider(LocalFormat provides Format(server.context)) {
                AppGate(vm, onRecreateForLocale = { recreated++ }, login = { Text("Sign-in screen") }) { Text("The apps") }
            }
        }
        return vm
    }


    /** Signs [identity] in on the stand-in and binds the session to it, as a finished sign-in does. */
    private fun signedIn(identity: String = "alice") = runBlocking {
        server.signIn(identity)
        session.setBoundAccount(identity, server.stub.url)
    }

    @Test
    fun bootstrapsToReadyWithTokensThemeLanguageAndPreferences() {
        signedIn()
        // Sets theme, language and week start on the server before the gate exists, so bootstrap
        // has to fetch all three.
        runBlocking {
            prefsApi.setTheme(ThemeRequest("forest"))
            prefsApi.setLanguage(LanguageRequest("fr"))
            prefsApi.setPreference(PreferenceRequest("week_start", "sunday"))
        }
        val vm = gate()
        compose.until { vm.stage.value is AuthStage.Ready }
        compose.onNodeWithText("The apps").assertExists()

        val prefs = runBlocking { session.snapshot() }
        // A token name is stored for every app in APPS.
        assertEquals(AppBootstrapViewModel.APPS.toSet(), prefs[SessionManager.KEY_TOKEN_NAMES])
        // The hue saved for the forest theme is expected in the session.
        assertEquals(140f, prefs[SessionManager.KEY_THEME_HUE]!!.toFloat())
        // Week start sunday reaches the manager's format as 0.
        assertEquals(0, preferences.format.value.preferences.weekStartsOn)
        // After language fr is fetched, Ready carries recreateForLocale and the callback has run
        // once.
        assertTrue((vm.stage.value as AuthStage.Ready).recreateForLocale)
        assertEquals(1, recreated)
    }

    @Test
    fun signedOutDeviceOffersItsAccounts() {
        runBlocking {
            server.signIn("bob")
            // Bob is remembered with a session cookie and Carol without one.
            session.accounts.remember(MochiAccount.Snapshot("bob", server.stub.url, "Bob", "s-bob"))
            session.accounts.remember(MochiAccount.Snapshot("carol", server.stub.url, "Carol"))
        }
        val vm = gate()
        compose.until { vm.stage.value is AuthStage.NeedsAccountChoice }
        // Continuing as Bob reaches Ready, with the session bound to bob.
        compose.onNodeWithText("Continue as Bob").performClick()
        compose.until { vm.stage.value is AuthStage.Ready }
        assertEquals("bob", runBlocking { session.snapshot()[SessionManager.KEY_BOUND_IDENTITY] })

        // Logging out brings back the account choice, and the remembered accounts are still
        // offered.
        runBlocking { session.logout() }
        compose.until { vm.stage.value is AuthStage.NeedsAccountChoice }
        // Carol has no session left on this device: continuing goes to sign-in.
        compose.onNodeWithText("Continue as Carol").performClick()
        compose.until { vm.stage.value == AuthStage.NeedsLogin }
        compose.onNodeWithText("Sign-in screen").assertExists()
    }

    @Test
    fun accountPendingPurgeIsReactivated() {
        signedIn()
        // Marks the account for purge, so bootstrap stops at NeedsReactivation.
        server.stub.schedulePurge("alice", 1_900_000_000)
        val vm = gate()
        compose.until { vm.stage.value is AuthStage.NeedsReactivation }
        compose.onNodeWithText("Reactivate account").performClick()
        compose.until { vm.stage.value is AuthStage.Ready }
        // After reactivation the account reports no purge.
        assertNull(runBlocking { authRepository.account() }.purge)
    }

    @Test
    fun expiredSessionGoesBackToSignIn() {
        signedIn()
        val vm = gate()
        compose.until { vm.stage.value is AuthStage.Ready }
        // Dropping every session and token on the server makes the next account call be refused.
        server.stub.sessions.clear()
        server.stub.tokens.clear()
        // Off the main thread, as in the app: ending the session on the refusal must not wait on a blocked main thread.
        val call = thread { runCatching { runBlocking { authRepository.account() } } }
        // Waits both for the call to end and for the gate to reach NeedsLogin. runCatching
        // swallows the call's own failure.
        compose.until { !call.isAlive && vm.stage.value == AuthStage.NeedsLogin }
        compose.onNodeWithText("Sign-in screen").assertExists()
        // The refusal also removed the session cookie.
        assertNull(runBlocking { session.sessionCookie() })
    }

    @Test
    fun oauthLinkReturnArrivesFromTheDeepLink() = runBlocking {
        // The deep link is accepted, and its provider is published with a null second value.
        assertTrue(session.handleOAuthDeepLink(android.net.Uri.parse("mochi://oauth/link?provider=example")))
        assertEquals("example" to null, session.oauthLinkReturn.first())
        // The provider is also kept in the session store.
        assertNotNull(session.snapshot()[SessionManager.KEY_OAUTH_LINK_PROVIDER])
    }
}
