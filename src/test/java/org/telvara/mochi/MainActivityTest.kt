/*
 * Runs the whole app end to end under Robolectric, launching activities from real intents:
 * launcher entries or view links. Each test then reads the screen and server.stub to see where the
 * activity lands. ann() and signIn() set the starting account state, either a saved session or a
 * fresh device driven through the server, e-mail and code steps. signedInAs() reads back which
 * identity the session is bound to. Every launched scenario is collected so that @After can close
 * it, and the compose rule starts empty because the activities set their own content.
 */
package org.telvara.mochi

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import coil3.SingletonImageLoader
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.telvara.android.auth.SessionManager
import org.telvara.android.push.PushService
import org.telvara.stubs.OAUTH_ACCOUNT
import org.telvara.stubs.StubServer
import org.telvara.stubs.auth
import org.telvara.stubs.chat
import org.telvara.stubs.createProject
import org.telvara.stubs.people
import org.telvara.stubs.prefs
import org.telvara.stubs.settings
import org.telvara.stubs.staff
import org.telvara.testing.ServerRule
import org.telvara.testing.until
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** The app as a user starts it: MainActivity on MochiApplication's component, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val context get() = server.context
    private val app get() = context as Application
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    // Coil's loader outlives a test in the sandbox; each launch here starts as a fresh process would.
    @Before
    fun freshImageLoader() = SingletonImageLoader.reset()

    @After
    fun close() = scenarios.forEach { it.close() }

    private fun launch(intent: Intent) {
        scenarios += ActivityScenario.launch(intent)
    }

    /**
     * Each app has its own launcher component named LAUNCHER plus the app, for example
     * org.telvara.mochi.launcher.chat.
     */
    private fun launcher(app: String) = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, "$LAUNCHER$app")

    /**
     * Link intents are aimed at MainActivity by class name, so no intent resolution decides where
     * they go.
     */
    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(context, MainActivity::class.java.name)


    /**
     * Unlike the market tests' waitFor, this one matches the whole text of a node, not a
     * substring.
     */
    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Ann, with an account on the stand-in; [signedIn] also gives the device her session, else the device is new. */
    private fun ann(signedIn: Boolean = true) {
        server.stub.users["ann"] = StubServer.User("ann", "ann@example.com", "Ann")
        if (signedIn) {
            server.stub.sessions["s-ann"] = "ann"
            runBlocking {
                server.session.saveSession("s-ann")
                // Binding stores the identity with the server URL; signedInAs reads that identity
                // back.
                server.session.setBoundAccount("ann", server.stub.url)
            }
        } else {
            // Logging out leaves the device with no session, so launching starts at the server
            // step.
            runBlocking { server.session.logout() }
        }
    }

    /** Signs in on the sign-in screen by the code e-mailed to [email], as far as the chat list; from the server step unless [atEmail]. */
    private fun signIn(email: String, atEmail: Boolean = false) {
        if (!atEmail) {
            waitFor("Server address")
            compose.onNodeWithText("Server address").performTextInput(server.stub.url)
            compose.onNodeWithText("Connect").performClick()
        }
        waitFor("E-mail")
        compose.onNodeWithText("E-mail").performTextInput(email)
        compose.onNodeWithText("Send code").performClick()
        waitFor("Verification code")
        // The code is read from what the auth stub sent to that address; getValue fails the test
        // if no code was sent.
        compose.onNodeWithText("Verification code").performTextInput(server.stub.auth.emailCodes.getValue(email))
        compose.onNodeWithText("Verify").performClick()
        waitFor("No chats yet")
    }

    private fun signedInAs() = runBlocking { server.session.snapshot()[SessionManager.KEY_BOUND_IDENTITY] }

    private fun logOutOfChat() {
        compose.onNodeWithContentDescription("More actions").performClick()
        waitFor("Log out")
        compose.onNodeWithText("Log out").performClick()
    }

    @Test
    fun signsInWithAnEmailedCodeThenOpensEachAppFromItsLauncherEntry() {
        ann(signedIn = false)
        launch(launcher("chat"))
        signIn("ann@example.com")
        // Signing in must have started the push service as the next service recorded.
        assertEquals(PushService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // Each entry is launched as a new activity on the session just created, so no sign-in
        // repeats.
        FIRST_SCREENS.forEach { (app, text) ->
            launch(launcher(app))
            waitFor(text)
        }
    }

    @Test
    fun signsInAgainAfterSigningOutAsAnotherAccountThenAsTheFirst() {
        ann(signedIn = false)
        server.stub.users["bo"] = StubServer.User("bo", "bo@example.com", "Bo")
        launch(launcher("chat"))
        signIn("ann@example.com")
        logOutOfChat()
        waitFor("Sign in with another account")
        compose.onNodeWithText("Sign in with another account").performClick()
        signIn("bo@example.com")
        assertEquals("bo", signedInAs())
        logOutOfChat()
        // Both accounts are offered after the second log-out; tapping the first account switches
        // back to her.
        waitFor("Continue as Bo")
        // Her server is remembered: sign-in starts at the e-mail step.
        compose.onNodeWithText("Continue as Ann").performClick()
        signIn("ann@example.com", atEmail = true)
        assertEquals("ann", signedInAs())
    }

    @Test
    fun notificationsOpenFromAnAppAndSigningOutReturnsToSignIn() {
        ann()
        launch(launcher("feeds"))
        waitFor("No posts yet")
        compose.onAllNodesWithContentDescription("Notifications").onFirst().performClick()
        waitFor("No notifications")
        // Back goes through the activity's dispatcher, the same path the system back button takes.
        scenarios.last().onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("No posts yet")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Log out").performClick()
        // Logging out from an app other than chat also returns to the server step.
        waitFor("Server address")
    }

    @Test
    fun oauthReturnLinkSignsInAfterAStaleOne() {
        ann(signedIn = false)
        server.stub.users["oa"] = StubServer.User("oa", OAUTH_ACCOUNT, "Oa")
        launch(launcher("chat"))
        waitFor("Server address")
        compose.onNodeWithText("Server address").performTextInput(server.stub.url)
        compose.onNodeWithText("Connect").performClick()
        waitFor("Example")
        compose.onNodeWithText("Example").performClick()
        // Tapping the provider opens its page outside the app, recorded as a started activity.
        compose.until { shadowOf(app).peekNextStartedActivity() != null }
        val page = shadowOf(app).nextStartedActivity.data.toString()
        val noRedirects = OkHttpClient.Builder().followRedirects(false).build()
        // Fetching the page without following redirects yields its Location header, the return
        // link that a browser would be sent to.
        val location = noRedirects.newCall(Request.Builder().url(page).build()).execute().use { it.header("Location")!! }
        // A stale return link leaves the pending sign-in to its own.
        launch(view("mochi://oauth?code=stale"))
        waitFor("That sign-in has expired")

        launch(view(location))
        waitFor("No chats yet")
        // The sign-in is bound to the user whose e-mail is OAUTH_ACCOUNT.
        assertEquals("oa", signedInAs())
    }

    @Test
    fun oauthAccountLinkReturnIsHandedToTheSession() {
        ann()
        launch(view("mochi://oauth/link?provider=example"))
        // An account-link return only records the provider in the session and shows nothing, so
        // the session is polled.
        compose.until { runBlocking { server.session.snapshot()[SessionManager.KEY_OAUTH_LINK_PROVIDER] } == "example" }
    }

    @Test
    fun chatWithFriendLinkOpensTheirChatOnceAndNotificationsReturnToIt() {
        ann()
        server.stub.users["bo"] = StubServer.User("bo", "bo@example.com", "Bo")
        server.stub.chat.befriend("ann", "bo")
        launch(view("mochi://chat/with?friend=bo"))
        // The link creates a chat between the two users on the server.
        compose.until { server.stub.chat.chats.values.any { chat -> chat.members.toSet() == setOf("ann", "bo") } }
        waitFor("Bo")
        // The field goes while a load of the empty chat is under way (the chat loads again when it resumes).
        compose.until { runCatching { compose.onNode(hasSetTextAction()).performTextInput("See you at noon") }.isSuccess }
        compose.onAllNodesWithContentDescription("Notifications").onFirst().performClick()
        waitFor("No notifications")
        scenarios.last().onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("See you at noon")
        // Returning from notifications must reuse the chat, not create a second one, and the typed
        // text must still be shown.
        assertEquals(1, server.stub.chat.chats.values.count { chat -> chat.members.toSet() == setOf("ann", "bo") })
        // Back in the chat list, the same link opens a chat with them again.
        scenarios.last().onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Chats")
        // The same link, sent to the running activity as a new intent, must open the chat again,
        // shown by its Send button.
        scenarios.last().onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, view("mochi://chat/with?friend=bo")) }
        compose.until { compose.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun projectShortcutOpensTheProject() {
        ann()
        val project = server.stub.createProject("ann", "Launch plan")
        // A link holding the project id, with the "app" extra set to "projects", opens that
        // project.
        launch(view("mochi:/${project.id}").putExtra("app", "projects"))
        waitFor("Launch plan")
    }

    @Test
    fun choosingGermanTellsTheServerAndDatesFollowIt() {
        ann()
        launch(launcher("settings"))
        waitFor("Preferences")
        compose.onNodeWithText("Preferences").performClick()
        waitFor("Language")
        compose.onNodeWithText("Language").performClick()
        waitFor("Deutsch")
        compose.onNodeWithText("Deutsch").performClick()
        // The choice must reach the server's prefs for the user.
        compose.until { server.stub.prefs("ann")["language"] == "de" }
        // The activity is recreated in German, still on Preferences.
        compose.until { var language = ""; scenarios.last().onActivity { language = it.resources.configuration.locales[0].language }; language == "de" }
        waitFor("Deutsch")
        scenarios.last().onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // System status lies below the visible part of the list, so the list is scrolled to it
        // first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("System status"))
        compose.onNodeWithText("System status").performClick()
        // started is in seconds; times 1000 it becomes a Date, and its German medium date must
        // appear on the page.
        waitFor(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN).format(Date(server.stub.settings.started * 1000)))
    }

    @Test
    fun staffEntryShowsForStaffOnly() {
        ann()
        val staff = ComponentName(context, "${LAUNCHER}staff")
        launch(launcher("chat"))
        waitFor("No chats yet")
        // For a user with no staff role, the staff entry stays disabled after chat launches.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.packageManager.getComponentEnabledSetting(staff))

        // Granting the role on the server and launching again enables the entry; the state is
        // polled until it changes.
        server.stub.staff.roles["ann"] = "admin"
        launch(launcher("chat"))
        compose.until { context.packageManager.getComponentEnabledSetting(staff) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED }
        launch(launcher("staff"))
        waitFor("Dashboard")
    }

    // The start's screen, wider than a dialog's preferred 320 dp: a dialog framed wider than it measured never settled.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun addFriendDialogTakesTextAndSendsTheInvitation() {
        ann()
        server.stub.users["bo"] = StubServer.User("bo", "bo@example.com", "Bo")
        launch(launcher("people"))
        waitFor("No friends yet")
        compose.onNodeWithContentDescription("Add friend").performClick()
        compose.onNodeWithText("Search people").performTextInput("bo")
        waitFor("Bo")
        compose.onNodeWithText("Bo").performClick()
        compose.onNodeWithText("Send invitation").performClick()
        waitFor("Invitation pending")
        // The invitation is recorded as one pair running from inviter to invitee.
        assertEquals(listOf("ann" to "bo"), server.stub.people.invitations)
    }

    private companion object {
        /**
         * Prefix of each launcher entry's component name.
         */
        const val LAUNCHER = "org.telvara.mochi.launcher."

        /** Each app's launcher entry and a text its first screen shows. */
        val FIRST_SCREENS = listOf(
            "chess" to "Challenge a friend to a game of chess",
            "go" to "No active games",
            "words" to "Start a game with your friends.",
            "crm" to "No CRMs yet",
            "projects" to "No projects yet",
            "feeds" to "No posts yet",
            "forums" to "You have no forums yet",
            "people" to "No friends yet",
            "market" to "Search the market",
            "settings" to "Login & security",
            "wikis" to "All wikis",
        )
    }
}
