/*
 * Exercises sign-in end to end against the test server. It covers typing a server address, e-mail
 * codes, MFA by authenticator and by recovery code, app tokens sent as bearer headers, a refused
 * session and an OAuth return. Most tests drive AuthViewModel directly or through AuthScreen, then
 * poll with waitFor or waitForText. The server's stub exposes the codes, users, sessions, tokens
 * and requests it holds, which the tests read both to type codes and to check the outcome. Every
 * view model made by viewModel() is kept so that @After can cancel its scope.
 */
package org.telvara.android.ui.auth

import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telvara.android.R
import org.telvara.android.account.MochiAccount
import org.telvara.android.auth.AuthModule
import org.telvara.android.auth.AuthRepository
import org.telvara.android.auth.AuthRepository_Factory
import org.telvara.android.auth.PasskeyManager
import org.telvara.android.auth.SessionManager
import org.telvara.stubs.StubServer
import org.telvara.stubs.auth
import org.telvara.stubs.enableMfa
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * The server rule runs first, so compose content can use its session.
     */
    @get:Rule(order = 0)
    val server = ServerRule()

    @get:Rule(order = 1)
    val compose = createAppComposeRule()

    /**
     * Getters, so each use reads the rule's current session and stub.
     */
    private val session get() = server.session
    private val stub get() = server.stub

    /**
     * Makes a new repository on each call, always over the same session, so one made after a
     * logout sees the same stored state.
     */
    private fun repository(): AuthRepository = AuthRepository_Factory.newInstance(
        AuthModule.provideAuthApi(server.retrofit),
        AuthModule.provideTokenApi(server.retrofit),
        session,
    )

    private val viewModels = mutableListOf<AuthViewModel>()

    /**
     * Records each view model for cleanup. PasskeyManager is built on the test context.
     */
    private fun viewModel() =
        AuthViewModel_Factory.newInstance(repository(), session, PasskeyManager(server.context)).also { viewModels += it }

    // Each view model watches the session for OAuth returns: none may outlive its test.
    @After
    fun clearViewModels() = viewModels.forEach { it.viewModelScope.cancel() }

    /** Runs the main looper (where the view model's work resumes) until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        // The five-second deadline counts from the first check, and check throws Timed out once it
        // passes.
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            // Runs the tasks queued so far, then sleeps briefly so replies from the server thread
            // can arrive.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Polls the semantics tree until at least one node shows the text.
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The identity the session is bound to, or null when there is none.
     */
    private fun bound(): String? = runBlocking { session.snapshot()[SessionManager.KEY_BOUND_IDENTITY] }

    /** Connects [vm] to the stand-in and asks for an e-mail code; returns the code the server "sent". */
    private fun codeFor(vm: AuthViewModel, email: String): String {
        vm.setServerUrl(stub.url)
        vm.connect()
        // Waits for the e-mail step with loading finished before typing, then waits for the code
        // step after sending.
        waitFor { vm.uiState.value.step == AuthStep.Email && !vm.uiState.value.isLoading }
        vm.setEmail(email)
        vm.sendCode()
        waitFor { vm.uiState.value.step == AuthStep.Code }
        // getValue throws if the server recorded no code for this address.
        return stub.auth.emailCodes.getValue(email)
    }

    /**
     * Registers a user with a fresh id on the server, so signing in with that e-mail reaches an
     * existing identity.
     */
    private fun existingUser(email: String): StubServer.User =
        StubServer.User(stub.newId("u"), email, "Someone").also { stub.users[it.identity] = it }

    @Test
    fun signInWithEmailCodeOnTypedServerThenCreateIdentity() {
        // Logs out first, so the screen starts at the server address step.
        runBlocking { session.logout() }
        val vm = viewModel()
        compose.setContent { AuthScreen(vm) }
        compose.onNodeWithText("Server address").performTextInput(stub.url)
        compose.onNodeWithText("Connect").performClick()
        waitForText("E-mail")
        compose.onNodeWithText("E-mail").performTextInput("ann@example.com")
        compose.onNodeWithText("Send code").performClick()
        waitForText("Verification code")
        compose.onNodeWithText("Verification code").performTextInput(stub.auth.emailCodes.getValue("ann@example.com"))
        compose.onNodeWithText("Verify").performClick()
        waitForText("Create your identity")
        compose.onNodeWithText("Name").performTextInput("Ann")
        // Picking Private is checked below as the user's privacy being private.
        compose.onNodeWithText("Private").performClick()
        // Scrolls to the button first, since it can sit below the visible area.
        compose.onNodeWithText("Create").performScrollTo().performClick()
        waitFor { vm.uiState.value.step == AuthStep.SignedIn }

        // single fails unless exactly one user has this e-mail.
        val user = stub.users.values.single { it.email == "ann@example.com" }
        assertEquals("Ann" to "private", user.name to user.privacy)
        val cookie = runBlocking { session.sessionCookie() }
        // The stored cookie maps to the new identity in the server's sessions.
        assertEquals(user.identity, stub.sessions[cookie])
        assertEquals(user.identity, bound())
        assertEquals(stub.url, runBlocking { session.snapshot()[SessionManager.KEY_BOUND_SERVER] })
        // The account is remembered with its name and its cookie.
        assertTrue(MochiAccount.Snapshot(user.identity, stub.url, "Ann", cookie) in runBlocking { session.accounts.all() })
    }

    @Test
    fun signInMistakesShowTheirErrors() {
        runBlocking { session.logout() }
        val vm = viewModel()
        // Connecting with no address sets the error at once, so it can be read without waiting.
        vm.connect()
        assertEquals(R.string.error_enter_server_url, vm.uiState.value.errorRes)
        // Text that is not a server address gives the same error.
        vm.setServerUrl("not a server")
        vm.connect()
        assertEquals(R.string.error_enter_server_url, vm.uiState.value.errorRes)
        vm.setServerUrl(stub.url)
        vm.connect()
        waitFor { vm.uiState.value.step == AuthStep.Email }
        // Sending with no e-mail is refused at once, with the error set directly.
        vm.sendCode()
        assertEquals(R.string.error_enter_email, vm.uiState.value.errorRes)
        vm.signInWithPasskey()
        // The test expects the message saying passkeys are unavailable on this device.
        waitFor { vm.uiState.value.error == "Passkeys aren't available on this device." }

        val code = codeFor(vm, "bob@example.com")
        // A wrong code shows the server's message and keeps the code step, so the right code can
        // still be tried.
        vm.verifyCode("wrong")
        waitFor { vm.uiState.value.error == "That code is wrong or has expired" }
        assertEquals(AuthStep.Code, vm.uiState.value.step)
        vm.verifyCode(code)
        waitFor { vm.uiState.value.step == AuthStep.Identity }
        // A name that is only a space is refused like an empty one, and no identity gets bound.
        vm.createIdentity(" ", private = false)
        assertEquals(R.string.error_enter_name, vm.uiState.value.errorRes)
        assertNull(bound())
    }

    @Test
    fun mfaWithAuthenticatorCodeAndWithRecoveryCode() {
        val user = existingUser("cat@example.com")
        // Returns the user's authenticator code and recovery codes.
        val mfa = stub.enableMfa(user.email)

        val vm = viewModel()
        vm.verifyCode(codeFor(vm, user.email))
        waitFor { vm.uiState.value.step == AuthStep.Mfa }
        // No cookie is stored until MFA passes.
        assertNull(runBlocking { session.sessionCookie() })
        vm.verifyMfa(mfa.totp)
        waitFor { vm.uiState.value.step == AuthStep.SignedIn }
        assertEquals(user.identity, bound())

        // Logs out through a fresh repository, then a new view model signs in again.
        runBlocking { repository().logout() }
        val recovery = mfa.recovery.first()
        val again = viewModel()
        again.verifyCode(codeFor(again, user.email))
        waitFor { again.uiState.value.step == AuthStep.Mfa }
        // Switches verifyMfa to take a recovery code.
        again.useRecoveryCode(true)
        again.verifyMfa(recovery)
        waitFor { again.uiState.value.step == AuthStep.SignedIn }
        assertEquals(user.identity, bound())
        // A recovery code works once and is gone from the list afterwards.
        assertTrue(recovery !in mfa.recovery)
    }

    @Test
    fun appTokensAreFetchedAndSentAsBearer() {
        val user = existingUser("dee@example.com")
        val repository = repository()
        runBlocking {
            // Calls the repository directly, with no view model involved.
            repository.connect(stub.url)
            repository.sendCode(user.email)
            repository.verifyCode(user.email, stub.auth.emailCodes.getValue(user.email))
            repository.fetchTokens(listOf("chat", "feeds"))
        }
        val token = runBlocking { session.token("chat") }
        assertEquals(user.identity, stub.tokens[token])
        assertEquals(user.identity, stub.tokens[runBlocking { session.token("feeds") }])

        // Sends a plain request through the rule's client to the chat base url.
        server.okHttp.newCall(Request(session.baseUrl("chat").toHttpUrl().resolve("list")!!)).execute().close()
        val seen = stub.requests.last()
        assertEquals("/chat/list", seen.url.encodedPath)
        // The client added the chat token as a bearer header.
        assertEquals("Bearer $token", seen.headers["Authorization"])
    }

    @Test
    fun unauthorisedReplyEndsTheSession() {
        val user = existingUser("eve@example.com")
        val repository = repository()
        runBlocking {
            repository.connect(stub.url)
            repository.sendCode(user.email)
            repository.verifyCode(user.email, stub.auth.emailCodes.getValue(user.email))
        }
        assertEquals(user.identity, bound())
        // Dropping the server's sessions makes the next call be refused.
        stub.sessions.clear()

        // Wrapped in runCatching because the refused call throws.
        runCatching { runBlocking { repository.account() } }
        assertNull(runBlocking { session.sessionCookie() })
        assertNull(bound())
        val notifications = shadowOf(server.context.getSystemService(NotificationManager::class.java)).allNotifications
        // Exactly one system notification is posted when the session ends.
        assertEquals(1, notifications.size)
    }

    @Test
    fun oauthReturnSignsIn() {
        val user = existingUser("fay@example.com")
        val vm = viewModel()
        vm.setServerUrl(stub.url)
        vm.connect()
        waitFor { vm.uiState.value.step == AuthStep.Email }
        // The server offers one OAuth provider, example.
        assertEquals(listOf("example"), vm.uiState.value.oauthProviders)
        vm.beginOAuth("example")
        waitFor { vm.uiState.value.oauthUrl != null }

        // The browser at the stand-in provider, which sends it back to the app's deep link.
        val page = "${vm.uiState.value.oauthUrl}&login=${user.email}".toHttpUrl()
        // Redirects are not followed, so the Location header holds the app's deep link.
        val location = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request(page)).execute().use { it.header("Location") }
        // Hands the deep link to the session, as the app does when the browser returns.
        runBlocking { session.handleOAuthDeepLink(Uri.parse(location)) }

        waitFor { vm.uiState.value.step == AuthStep.SignedIn }
        assertEquals(user.identity, bound())
        val prefs = runBlocking { session.snapshot() }
        // The one-time return code and verifier are removed once used, and a session cookie is
        // stored.
        assertNull(prefs[SessionManager.KEY_OAUTH_RETURN_CODE])
        assertNull(prefs[SessionManager.KEY_OAUTH_VERIFIER])
        assertNotNull(prefs[SessionManager.KEY_SESSION_COOKIE])
    }
}
