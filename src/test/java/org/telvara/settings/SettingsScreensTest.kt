/*
 * Robolectric UI tests that drive each settings screen through Compose semantics against a stub
 * HTTP server held by a JUnit rule, then check both what the screen shows and what the server's
 * per-user store recorded. View models are built straight from their factories, with API clients
 * made from one shared Retrofit instance, so every request reaches the stub under the session the
 * @Before step signed in. Shared helpers wait for text, click the first or last matching button,
 * fill dialog fields from the end of the node list, and answer e-mail step-up. Each helper polls
 * with compose.until before it acts, because dialogs, menus and reloads settle asynchronously.
 * Codes the stub prints are captured by swapping System.out before each test and restoring it
 * after.
 */
package org.telvara.settings

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.runtime.mutableStateOf
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.telvara.android.auth.AuthModule
import org.telvara.android.auth.AuthModule_ProvideAuthApiFactory
import org.telvara.android.auth.AuthRepository_Factory
import org.telvara.android.auth.PasskeyManager
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LanguageRepository_Factory
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.PreferencesManager_Factory
import org.telvara.android.i18n.`PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`
import org.telvara.android.ui.AppBootstrapViewModel_Factory
import org.telvara.android.ui.theme.ColorSchemeGenerator
import org.telvara.android.ui.theme.MochiTheme
import org.telvara.android.ui.theme.ThemeRepository_Factory
import org.telvara.settings.api.AccountApiModule_ProvideAccountApiFactory
import org.telvara.settings.api.ConnectedAccountsApiModule_ProvideConnectedAccountsApiFactory
import org.telvara.settings.api.DocumentApiModule_ProvideDocumentApiFactory
import org.telvara.settings.api.DomainsApiModule_ProvideDomainsApiFactory
import org.telvara.settings.api.InterestsApiModule_ProvideInterestsApiFactory
import org.telvara.settings.api.NotificationPrefsApiModule_ProvideNotificationPrefsApiFactory
import org.telvara.settings.api.SettingsRetrofitModule_ProvideSettingsRetrofitFactory
import org.telvara.settings.ui.account.AccountScreen
import org.telvara.settings.ui.account.AccountViewModel_Factory
import org.telvara.settings.ui.accounts.ConnectedAccountsScreen
import org.telvara.settings.ui.accounts.ConnectedAccountsViewModel_Factory
import org.telvara.settings.ui.display.DisplayScreen
import org.telvara.settings.ui.display.DisplayViewModel_Factory
import org.telvara.settings.ui.document.DocumentScreen
import org.telvara.settings.ui.document.DocumentViewModel_Factory
import org.telvara.settings.ui.domains.DomainsScreen
import org.telvara.settings.ui.domains.DomainsViewModel_Factory
import org.telvara.settings.ui.home.SettingsHomeScreen
import org.telvara.settings.ui.interests.InterestsScreen
import org.telvara.settings.ui.interests.InterestsViewModel_Factory
import org.telvara.settings.ui.login.LoginScreen
import org.telvara.settings.ui.login.LoginViewModel
import org.telvara.settings.ui.login.LoginViewModel_Factory
import org.telvara.settings.ui.login.SettingsStepUpClient_Factory
import org.telvara.settings.ui.notificationprefs.NotificationPrefsScreen
import org.telvara.settings.ui.notificationprefs.NotificationPrefsViewModel_Factory
import org.telvara.settings.ui.preferences.PreferencesScreen
import org.telvara.settings.ui.preferences.UserSettingsViewModel_Factory
import org.telvara.settings.api.ReplicationApiModule_ProvideReplicationApiFactory
import org.telvara.settings.api.SessionsApiModule_ProvideSessionsApiFactory
import org.telvara.settings.api.SystemDocumentsApiModule_ProvideSystemDocumentsApiFactory
import org.telvara.settings.api.SystemReplicationApiModule_ProvideSystemReplicationApiFactory
import org.telvara.settings.api.SystemSettingsApiModule_ProvideSystemSettingsApiFactory
import org.telvara.settings.api.SystemStatusApiModule_ProvideSystemStatusApiFactory
import org.telvara.settings.api.SystemUsersApiModule_ProvideSystemUsersApiFactory
import org.telvara.settings.api.TokensApiModule_ProvideTokensApiFactory
import org.telvara.settings.ui.replication.ReplicationScreen
import org.telvara.settings.ui.replication.ReplicationViewModel_Factory
import org.telvara.settings.ui.sessions.SessionsScreen
import org.telvara.settings.ui.sessions.SessionsViewModel_Factory
import org.telvara.settings.ui.systemdocuments.SystemDocumentsScreen
import org.telvara.settings.ui.systemdocuments.SystemDocumentsViewModel_Factory
import org.telvara.settings.ui.systemreplication.SystemReplicationScreen
import org.telvara.settings.ui.systemreplication.SystemReplicationViewModel_Factory
import org.telvara.settings.ui.systemsettings.SystemSettingsScreen
import org.telvara.settings.ui.systemsettings.SystemSettingsViewModel_Factory
import org.telvara.settings.ui.systemstatus.SystemStatusScreen
import org.telvara.settings.ui.systemstatus.SystemStatusViewModel_Factory
import org.telvara.settings.ui.systemusers.SystemUsersScreen
import org.telvara.settings.ui.systemusers.SystemUsersViewModel_Factory
import org.telvara.settings.ui.tokens.TokensScreen
import org.telvara.settings.ui.tokens.TokensViewModel_Factory
import org.telvara.stubs.addTopic
import org.telvara.stubs.auth
import org.telvara.stubs.prefs
import org.telvara.stubs.settings
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until
import org.telvara.testing.signIn
import org.telvara.testing.back
import org.telvara.testing.openApp
import java.io.File
import java.io.PrintStream

/**
 * Robolectric supplies the Android framework inside the JVM, so Compose semantics, the clipboard
 * service and the rule's Context work without a device.
 */
@RunWith(RobolectricTestRunner::class)
// A width qualifier makes Robolectric remeasure a dialog with a text field for ever; the height alone is safe.
@Config(qualifiers = "h2000dp")
class SettingsScreensTest {
    /**
     * Lower order is the outer rule, so the server is started before the compose rule and stopped
     * after it; content shown by any test can rely on server.session and server.context being
     * live.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * A getter rather than a stored value reads server.stub on each access, so nothing touches the
     * stub while the test class is being constructed, before the rules have run.
     */
    private val store get() = server.stub.settings
    /**
     * The per-user slice of the settings store that tests seed directly and read back to see what
     * a request changed.
     */
    private val ann get() = store.of("alice")
    /**
     * Lazy, so it is built on first use inside a test, once the server rule is up; every settings
     * API below is made from this one instance and so shares the server's OkHttp client, Gson and
     * session.
     */
    private val retrofit by lazy { SettingsRetrofitModule_ProvideSettingsRetrofitFactory.provideSettingsRetrofit(server.okHttp, server.gson, server.session) }
    private val accountApi by lazy { AccountApiModule_ProvideAccountApiFactory.provideAccountApi(retrofit) }
    /**
     * Screens that gate an action behind re-authentication receive this client, and stepUpByEmail
     * answers the dialog it brings up.
     */
    private val stepUp by lazy { SettingsStepUpClient_Factory.newInstance(accountApi, PasskeyManager(server.context)) }
    /**
     * Built on the server's base Retrofit, not the settings one; the gate, the preferences
     * manager, the login view models and the system users screen share this single instance.
     */
    private val authRepository by lazy {
        AuthRepository_Factory.newInstance(
            AuthModule_ProvideAuthApiFactory.provideAuthApi(server.retrofit),
            AuthModule.provideTokenApi(server.retrofit),
            server.session,
        )
    }
    /**
     * One preferences API instance serves the preferences manager and, inside the gate, the theme
     * and language repositories.
     */
    private val prefsApi by lazy { `PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`.`providePreferencesApi$lib_release`(server.retrofit) }
    /**
     * Its values and format flows are what the display and preferences tests poll to confirm that
     * a choice was stored and applied.
     */
    private val preferences by lazy { PreferencesManager_Factory.newInstance(server.context, server.session, prefsApi, authRepository) }

    /** The app's gate, as MainActivity holds it, on Alice's bound session: it loads her theme. */
    private val gate by lazy {
        // The session must be bound to the account and the stub's URL before the gate's
        // repositories are created, so they load that account's data; runBlocking is used because
        // a lazy initialiser cannot suspend.
        runBlocking { server.session.setBoundAccount("alice", server.stub.url) }
        // The view model is added to viewModels so that clearViewModels cancels its scope when the
        // test ends.
        AppBootstrapViewModel_Factory.newInstance(
            server.session,
            authRepository,
            ThemeRepository_Factory.newInstance(server.session, AuthModule.provideTokenApi(server.retrofit), prefsApi),
            LanguageRepository_Factory.newInstance(server.context, server.session, prefsApi),
            preferences,
            server.context,
        ).also { viewModels += it }
    }

    /**
     * Runs before every test, so each screen opens on a signed-in session; JUnit does not fix the
     * order in which this and readLog run.
     */
    @Before
    fun signInAlice() = server.signIn()

    /** What the stand-in prints, as the start command's log shows it to the user. */
    private val log = StringBuffer()
    /**
     * The real stream, kept so the wrapper can forward to it and restoreOut can put it back.
     */
    private val out = System.out

    /**
     * Autoflush is on, so forwarded output reaches the console at once; only the println(Any?)
     * overload is overridden, so text written through print or the other println overloads is not
     * added to log.
     */
    @Before
    fun readLog() = System.setOut(object : PrintStream(out, true) {
        // The text still goes to the console first, then it and a newline are appended;
        // StringBuffer's methods are synchronized, so an append from whichever thread prints
        // cannot interleave with a read from the test thread.
        override fun println(x: Any?) = super.println(x).also { log.append(x).append('\n') }
    })

    /**
     * Restoring after every test means the next test's wrapper is laid over the real stream, not
     * over this test's wrapper.
     */
    @After
    fun restoreOut() = System.setOut(out)

    /** The last code printed after [label], once one is. */
    private fun printed(label: String): String {
        // First waits until the label appears anywhere in the log, then takes the last match, so a
        // code printed again wins: a log holding "X: 111" and then "X: 222" gives "222". If the
        // label appears with no digits after it, last() throws and the test fails.
        compose.until { label in log }
        return Regex("$label: (\\d+)").findAll(log).last().groupValues[1]
    }


    /**
     * With substring = true, a node whose text only contains the wanted words also counts; the
     * wait ends as soon as one such node exists, whether or not it is enabled.
     */
    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Every screen is wrapped in a LocalFormat built from the server's Context, so any content
     * that reads that local finds one.
     */
    private fun show(content: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalFormat provides Format(server.context), content = content) }

    /** Clicks the first clickable [text] once it shows (a dialog just opened must settle first, or the touch is lost). */
    private fun click(text: String) {
        // Waiting for a clickable node with the text first means the click below never fails
        // merely because the node is not composed yet.
        compose.until { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // Idling lets recomposition and animations finish between the node appearing and the
        // touch.
        compose.waitForIdle()
        // onFirst picks the earliest match in semantics order when the page and an open dialog
        // both carry the label.
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    }

    /** Fills the open dialog's fields in order and confirms with [confirm]. */
    private fun fill(confirm: String, vararg values: String) {
        // Waits until at least as many editable fields exist as values are given, so a dialog
        // still opening is not filled short.
        compose.until { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size >= values.size }
        compose.waitForIdle()
        val fields = compose.onAllNodes(hasSetTextAction())
        // Fields are counted from the end: with one page search field and a three-field dialog,
        // size 4 minus 3 values gives first = 1, so the values go into fields 1, 2 and 3 and the
        // search field is left alone.
        val first = fields.fetchSemanticsNodes().size - values.size
        // Replacement clears whatever a field already holds instead of appending to it, which
        // matters in edit dialogs that open with the current value.
        values.forEachIndexed { i, v -> fields[first + i].performTextReplacement(v) }
        // onLast targets the dialog's button when the page shows a button with the same text, for
        // example "Add account".
        compose.onAllNodes(hasText(confirm) and hasClickAction()).onLast().performClick()
    }

    @Test
    fun hubOpensEachPageAndTheLegalDocuments() {
        // The home screen takes its callbacks by position, so the recorded names show that each
        // row calls the callback in its own slot.
        val opened = mutableListOf<String>()
        show {
            SettingsHomeScreen(
                { opened += "account" }, { opened += "login" }, { opened += "preferences" }, { opened += "display" },
                { opened += "notifications" }, { opened += "notificationprefs" }, { opened += "sessions" }, { opened += "tokens" },
                { opened += "replication" }, { opened += "system/replication" }, { opened += "system/settings" },
                { opened += "system/status" }, { opened += "system/users" }, { opened += "interests" }, { opened += "accounts" },
                { opened += "domains" }, { opened += "document/$it" }, { opened += "system/documents" }, { opened += "logout" },
            )
        }
        // Click order, not parameter order: Accounts comes before Notifications here, and the
        // sessions, tokens, replication and system rows are not clicked at all.
        val rows = listOf(
            "Account", "Login & security", "Preferences", "Display", "Accounts", "Notifications", "Notification preferences",
            "Interests", "Domains", "Terms of use", "Privacy policy", "Community rules", "Sign out",
        )
        // onNodeWithText needs exactly one matching node, so a row label that appeared twice would
        // fail the test here.
        rows.forEach { compose.onNodeWithText(it).performClick() }
        // The three legal rows pass their id through the document callback, which gives
        // document/terms, document/privacy and document/rules.
        assertEquals(
            listOf(
                "account", "login", "preferences", "display", "accounts", "notifications", "notificationprefs", "interests", "domains",
                "document/terms", "document/privacy", "document/rules", "logout",
            ),
            opened,
        )
    }

    @Test
    fun readsADocument() {
        val api = DocumentApiModule_ProvideDocumentApiFactory.provideDocumentApi(retrofit)
        // The SavedStateHandle carries the id key that the view model is given, here privacy; the
        // test passes once that document's title shows.
        show { DocumentScreen(onBack = {}, viewModel = DocumentViewModel_Factory.newInstance(api, SavedStateHandle(mapOf("id" to "privacy")))) }
        waitFor("Privacy policy")
    }

    @Test
    fun accountRenamesAndListsInTheDirectory() {
        // Both callbacks are no-ops; only the rename dialog and the directory toggle are exercised
        // here.
        show { AccountScreen({}, {}, AccountViewModel_Factory.newInstance(accountApi, stepUp, server.session)) }
        click("Rename")
        fill("Save", "Alice Liddell")
        waitFor("Alice Liddell")
        // The new name must reach the stub's user record as well as the screen.
        assertEquals("Alice Liddell", server.stub.users["alice"]!!.name)
        // onNode needs a single toggleable node on this page; toggling it must set the directory
        // flag in the store.
        compose.onNode(isToggleable()).performClick()
        compose.until { ann.directory }
    }

    @Test
    fun accountDownloadNeedsAPassphrase() {
        show { AccountScreen({}, {}, AccountViewModel_Factory.newInstance(accountApi, stepUp, server.session)) }
        // The same label is clicked twice: once on the page to open the passphrase dialog, and
        // again after a passphrase is typed to start the download.
        click("Download my data")
        waitFor("Enter a passphrase to encrypt the archive.")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("correct horse")
        click("Download my data")
        waitFor("mochi-data.zip")
        // Looks in the app's external files directory, or in filesDir when Robolectric reports no
        // external storage; use closes the ZipFile after the entry check.
        val file = File(server.context.getExternalFilesDir(null) ?: server.context.filesDir, "mochi-data.zip")
        assertTrue(java.util.zip.ZipFile(file).use { it.getEntry("account.json") != null })
    }

    @Test
    fun closingTheAccountAsksForStepUp() {
        // Set only when the screen calls its second callback, after the close request has gone
        // through.
        var closed = false
        show { AccountScreen({}, { closed = true }, AccountViewModel_Factory.newInstance(accountApi, stepUp, server.session)) }
        waitFor("Close account")
        click("Close account")
        // The default count of 2 waits for both the page's and the dialog's "Close account" to be
        // enabled, then presses the last one, which belongs to the dialog.
        confirm("Close account")
        stepUpByEmail()
        compose.until { closed }
        assertTrue("alice" in store.closed)
    }

    /**
     * The gate and loginViewModel add to this list; because the gate is lazy, it only reads this
     * list during a test, after construction has created it.
     */
    private val viewModels = mutableListOf<ViewModel>()

    private fun loginViewModel() =
        LoginViewModel_Factory.newInstance(accountApi, PasskeyManager(server.context), authRepository, server.session, stepUp).also { viewModels += it }

    // The gate and each login view model watch the session (sign-in state, OAuth link returns): none may outlive its test.
    @After
    fun clearViewModels() = viewModels.forEach { it.viewModelScope.cancel() }

    /** Shows the login page. */
    private fun login(uriHandler: UriHandler? = null) {
        // A fresh view model for each call, registered so that clearViewModels cancels it.
        val vm = loginViewModel()
        show {
            // With a handler given, LocalUriHandler is replaced, so links the screen opens are
            // recorded instead of reaching a browser.
            if (uriHandler == null) LoginScreen({}, vm) else CompositionLocalProvider(LocalUriHandler provides uriHandler) { LoginScreen({}, vm) }
        }
    }

    @Test
    fun loginSetsMethodStatesAndTotp() {
        login()
        click("E-mail code")
        // Sets the e-mail method to required, which the stub records in the account's methods map.
        click("Required")
        compose.until { ann.methods["email"] == "required" }
        click("Set up authenticator")
        // Setup has begun once the stub holds a pending authenticator code.
        compose.until { ann.pendingTotp != null }
        // A code that must be rejected; the check below looks for the error text on the field
        // itself.
        fill("Verify", "000000")
        // A wrong code is told at its field.
        compose.until { compose.onAllNodes(hasSetTextAction() and hasText("That code is wrong")).fetchSemanticsNodes().isNotEmpty() }
        // pendingTotp is the code the stub expects, so entering it completes setup and creates the
        // MFA record for the account's address.
        fill("Verify", ann.pendingTotp!!)
        waitFor("Authenticator codes are on.")
        assertTrue(server.stub.auth.mfa["alice@example.com"] != null)
        click("Disable")
        // The dialog's Disable shares its label with the page's, so the default count of 2
        // applies.
        confirm("Disable")
        compose.until { server.stub.auth.mfa["alice@example.com"] == null }
    }

    @Test
    fun authenticatorSetUpWithThePrintedCodeIsAskedForAtTheNextSignIn() {
        // Runs the whole app at its settings route for the account; use closes it when the block
        // ends.
        server.openApp("settings", "alice").use { app ->
            click("Login & security")
            click("Set up authenticator")
            // The code is read from what the stub printed, not from the store, the way a user
            // would copy it.
            fill("Verify", printed("Authenticator code for alice@example.com"))
            waitFor("Authenticator codes are on.")
            // Back leads to the settings hub, where "Sign out" is a row.
            app.back()
            click("Sign out")
            // After signing out, the app asks for a server address; the stub's URL is entered.
            fill("Connect", server.stub.url)
            waitFor("Send code")
            fill("Send code", "alice@example.com")
            waitFor("Verification code")
            // Each printed call takes the latest match for its own label, so codes from earlier
            // steps cannot be picked up here.
            fill("Verify", printed("E-mail code for alice@example.com"))
            waitFor("Two-step verification")
            // The label is already in the log, so printed returns at once with the last
            // authenticator code printed under it.
            fill("Verify", printed("Authenticator code for alice@example.com"))
            waitFor("Login & security")
        }
    }

    @Test
    fun loginRecoveryCodesAndPasskeys() {
        // Seeds an existing passkey with a created time of 0 so there is a row to rename and
        // delete.
        ann.passkeys += mutableMapOf<String, Any>("name" to "Laptop", "created" to 0)
        login()
        click("Generate codes")
        waitFor("Your recovery codes")
        // The codes the stub generated; the first one must also be shown on screen.
        val codes = server.stub.auth.mfa["alice@example.com"]!!.recovery
        waitFor(codes.first())
        click("Done")
        click("Add a passkey")
        fill("Save", "Phone")
        // Adding a passkey ends with this message here; the rename and delete below act on the
        // seeded passkey.
        waitFor("Passkeys aren't available on this device.")
        click("Rename")
        fill("Save", "Work laptop")
        // Until the rename is answered the row still shows, and a Delete there would name, the old name.
        compose.until { ann.passkeys.single()["name"] == "Work laptop" && compose.onAllNodesWithText("Laptop").fetchSemanticsNodes().isEmpty() }
        click("Delete")
        confirm("Delete")
        compose.until { ann.passkeys.isEmpty() }
    }

    @Test
    fun loginLinksAndUnlinksAProvider() {
        val opened = mutableListOf<String>()
        // Collects every URI the screen opens, so the provider link can be followed by hand.
        login(object : UriHandler { override fun openUri(uri: String) { opened += uri } })
        // A provider that declines returns its reason, which the page shows.
        runBlocking { server.session.handleOAuthDeepLink(Uri.parse("mochi://oauth/link?provider=example&error=Access denied")) }
        // The reason passed in the deep link must appear on the page.
        waitFor("Access denied")
        click("Link")
        // Clicking Link opens exactly one provider URL, which single() below relies on.
        compose.until { opened.isNotEmpty() }
        // The browser's visit to the stand-in provider's page approves the link and returns to the app.
        val back = server.okHttp.newBuilder().followRedirects(false).build().newCall(okhttp3.Request.Builder().url(opened.single()).build()).execute().use { it.header("Location")!! }
        // followRedirects(false) above keeps the Location header instead of following it, since
        // that header is the app's own deep link; handing it to the session completes the link as
        // a return from the browser would.
        runBlocking { server.session.handleOAuthDeepLink(Uri.parse(back)) }
        click("Unlink")
        confirm("Unlink")
        // Both page and dialog carry Unlink, hence the default count of 2.
        compose.until { ann.linked.isEmpty() }
    }

    /**
     * Shows the connected accounts page backed by a fresh view model and API client.
     */
    private fun connected() = show {
        ConnectedAccountsScreen({}, ConnectedAccountsViewModel_Factory.newInstance(ConnectedAccountsApiModule_ProvideConnectedAccountsApiFactory.provideConnectedAccountsApi(retrofit)))
    }

    /**
     * Opens an account's menu through its content description, which equals the account name, then
     * picks the item.
     */
    private fun menu(account: String, item: String) {
        waitFor(account)
        compose.onNodeWithContentDescription(account).performClick()
        click(item)
        // The menu lingers while it closes; its item must be gone before a dialog's button of the same name is pressed.
        compose.until { compose.onAllNodes(hasText(item) and hasClickAction()).fetchSemanticsNodes().size <= 1 }
    }

    @Test
    fun connectedAiAccountIsTestedSetAsDefaultAndRemoved() {
        connected()
        click("Add account")
        click("AI service")
        // The three values fill the name, key and model fields in order; the key is one the stub
        // refuses.
        fill("Add account", "Helper", "bad-key", "small")
        menu("Helper", "Test")
        waitFor("The AI service refused the key")
        menu("Helper", "Settings")
        fill("Save", "Helper", "sk-good", "small")
        // The settings map is read back from the store to confirm that the new key was saved
        // before testing again.
        compose.until { (ann.connected.single()["settings"] as Map<*, *>)["api_key"] == "sk-good" }
        menu("Helper", "Test")
        waitFor("Connection works")
        menu("Helper", "Use for AI")
        waitFor("Default for AI")
        // Clicking the default label clears the default, which the store records as a null
        // default.
        click("Default for AI")
        compose.until { ann.connected.single()["default"] == null }
        // The page must have a single toggleable node; turning it on sets the account's notify
        // flag.
        compose.onNode(isToggleable()).performClick()
        compose.until { ann.connected.single()["notify"] == true }
        menu("Helper", "Remove")
        // Count 1 because menu() has already waited for the menu's Remove to go, leaving only the
        // dialog's.
        confirm("Remove", 1)
        compose.until { ann.connected.isEmpty() }
    }

    @Test
    fun connectedMailAccountIsVerifiedByCode() {
        connected()
        click("Add account")
        click("E-mail")
        fill("Add account", "Mail", "alice@mail.example")
        waitFor("Waiting for verification")
        // Keeps the first code; resending prints a newer one, so verifying with this first code
        // must fail.
        val first = printed("Mail account code for alice@mail.example")
        menu("Mail", "Verify")
        // The "Code sent again" wait below must finish before the verification, for the reason
        // given there.
        click("Send the code again")
        // Its message would otherwise replace the failed verification's.
        waitFor("Code sent again")
        fill("Verify", first)
        waitFor("That code is wrong")
        menu("Mail", "Verify")
        // printed now returns the resent code, since it was printed after the first and the last
        // match wins.
        fill("Verify", printed("Mail account code for alice@mail.example"))
        waitFor("Verified")
    }

    @Test
    fun displayAndPreferencesAreSavedAndApplied() {
        // The gate is passed along with the display view model.
        show { DisplayScreen({}, DisplayViewModel_Factory.newInstance(preferences), gate) }
        click("Time format")
        click("24-hour")
        // Waits for the stored value, then checks that the format flow has picked it up too.
        compose.until { preferences.values.value["time_format"] == "24h" }
        assertEquals("24h", preferences.format.value.preferences.timeFormat)
    }

    @Test
    fun choosingAThemeRecoloursTheApp() {
        // Reassigned on every recomposition under the theme, so it follows the scheme the theme
        // currently applies.
        var primary = Color.Unspecified
        show {
            MochiTheme(server.session) {
                primary = MaterialTheme.colorScheme.primary
                DisplayScreen({}, DisplayViewModel_Factory.newInstance(preferences), gate)
            }
        }
        click("Forest")
        // Both the stored theme name and the live primary colour must match: the colour is
        // compared with what the generator produces for fixed arguments.
        compose.until { server.stub.prefs("alice")["theme"] == "forest" && primary == ColorSchemeGenerator.generate(140f, 0.1f, false).primary }
    }

    @Test
    fun preferenceRowsAreSaved() {
        // Same pattern as the display test: a choice is stored through the preferences manager and
        // then shown on the page.
        show { PreferencesScreen({}, UserSettingsViewModel_Factory.newInstance(preferences), gate) }
        click("Week starts on")
        click("Sunday")
        compose.until { preferences.values.value["week_start"] == "sunday" }
        // The chosen value must also appear on its row after the save.
        waitFor("Sunday")
    }

    @Test
    fun domainsAreVerifiedDelegatedAndRouted() {
        // Adds a second user so a delegation to that user id has an account to resolve.
        server.stub.users["bob"] = org.telvara.stubs.StubServer.User("bob", "bob@example.com", "Bob")
        show { DomainsScreen({}, DomainsViewModel_Factory.newInstance(DomainsApiModule_ProvideDomainsApiFactory.provideDomainsApi(retrofit))) }
        click("Add domain")
        fill("Add domain", "alice.example")
        waitFor("Not verified")
        click("Verify")
        // The first verification fails because the store has not published the record yet; adding
        // the domain to published makes the next attempt succeed.
        waitFor("The TXT record wasn't found")
        store.published += "alice.example"
        click("Verify")
        waitFor("Verified")
        click("Delegate")
        // The two values are the delegated path and the user it goes to.
        fill("Delegate", "/blog", "bob")
        waitFor("alice.example/blog")
        click("Add route")
        // The three values are the route's path, its type and its target; the row then shows type
        // and target joined by an arrow.
        fill("Save", "/shop", "redirect", "https://shop.example")
        waitFor("redirect → https://shop.example")
        assertEquals("/shop", ann.routes.single()["path"])
    }

    @Test
    fun interestsAreFoundAddedWeightedSummarisedAndRemoved() {
        show { InterestsScreen({}, InterestsViewModel_Factory.newInstance(InterestsApiModule_ProvideInterestsApiFactory.provideInterestsApi(retrofit))) }
        waitFor("No interests yet.")
        // A partial query starts the search; the matching result must show before it can be added.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("che")
        waitFor("Chemistry")
        // onLast picks the result row's Add over any other clickable Add on the page.
        compose.onAllNodes(hasText("Add") and hasClickAction()).onLast().performClick()
        // Each interest's slider is tagged weight_ followed by its id; the tag must exist before
        // the action below.
        compose.until { compose.onAllNodes(hasTestTag("weight_Q2329")).fetchSemanticsNodes().isNotEmpty() }
        // SetProgress takes a float; the store must then hold the weight as the integer 80.
        compose.onNodeWithTag("weight_Q2329").performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
        compose.until { ann.interests.single()["weight"] == 80 }
        compose.onNodeWithContentDescription("Regenerate summary").performClick()
        waitFor("Interested in Chemistry.")
        click("Remove")
        compose.until { ann.interests.isEmpty() }
    }

    @Test
    fun notificationCategoriesAndTopics() {
        // Seeds one topic for the account so the Topics tab has a row to move and remove.
        server.stub.addTopic("alice", "chat", "mention", "Mentions")
        show {
            NotificationPrefsScreen(
                {},
                NotificationPrefsViewModel_Factory.newInstance(
                    NotificationPrefsApiModule_ProvideNotificationPrefsApiFactory.provideNotificationPrefsApi(retrofit),
                    server.gson,
                ),
            )
        }
        click("Add category")
        fill("Add category", "Work")
        click("Edit")
        fill("Save", "Office")
        waitFor("Office")
        click("E-mail")
        // Turning on e-mail adds it after the existing web destination in the category's list.
        compose.until { ann.categories.single()["destinations"] == listOf("web", "email") }
        click("Test")
        waitFor("Test notification sent to Office")
        click("Topics")
        click("Move")
        // Count 1: only one enabled, clickable Office is waited for in the move dialog before the
        // last one is pressed.
        confirm("Office", 1)
        // The topic is moved once its category field holds the single category's id.
        compose.until { ann.topics.single()["category"] == ann.categories.single()["id"] }
        click("Remove")
        compose.until { ann.topics.isEmpty() }
        click("Categories")
        click("Delete")
        confirm("Delete")
        compose.until { ann.categories.isEmpty() }
    }

    /** Passes the core's step-up dialog with the code the stand-in "mailed". */
    private fun stepUpByEmail() {
        // Clearing any earlier code makes the wait below see only the code that this click sends,
        // not one left from a previous step-up.
        server.stub.auth.emailCodes.remove("alice@example.com")
        click("Send a code by e-mail")
        // Waits for both the new code in the stub and the code field in the dialog before typing.
        compose.until { server.stub.auth.emailCodes["alice@example.com"] != null && compose.onAllNodes(hasTestTag("stepup_email_code")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("stepup_email_code").performTextInput(server.stub.auth.emailCodes["alice@example.com"]!!)
        // onNodeWithText needs exactly one Verify on screen, which holds while only the step-up
        // dialog offers it.
        compose.onNodeWithText("Verify").performClick()
        // A touch sent while the dialog's window is still closing is lost.
        compose.until { compose.onAllNodes(hasTestTag("stepup_email_code")).fetchSemanticsNodes().isEmpty() }
        compose.waitForIdle()
    }

    /** Clicks the last clickable [text]: a dialog's button, drawn above the page's. */
    private fun confirm(text: String, count: Int = 2) {
        // The dialog's button stays disabled while an earlier change is still being answered.
        compose.until { compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).fetchSemanticsNodes().size >= count }
        // Idling between the enabled check and the click lets the dialog finish drawing.
        compose.waitForIdle()
        // With count 2 the page's button and the dialog's share the text and the last is the
        // dialog's; count 1 fits a dialog whose button text has no enabled clickable twin on the
        // page.
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
    }

    @Test
    fun sessionsAreListedAndRevoked() {
        // A second session for the account; the check at the end shows that signing it out leaves
        // the current session in place.
        server.stub.sessions["s-alice-phone"] = "alice"
        show { SessionsScreen({}, SessionsViewModel_Factory.newInstance(SessionsApiModule_ProvideSessionsApiFactory.provideSessionsApi(retrofit))) }
        waitFor("This device")
        click("Sign out")
        confirm("Sign out")
        compose.until { !server.stub.sessions.containsKey("s-alice-phone") }
        assertEquals("alice", server.stub.sessions["s-alice"])
    }

    @Test
    fun tokenIsCreatedBehindStepUpShownOnceAndDeleted() {
        val api = TokensApiModule_ProvideTokensApiFactory.provideTokensApi(retrofit)
        show { TokensScreen({}, TokensViewModel_Factory.newInstance(api, stepUp)) }
        click("Create token")
        // The three values are name, a comma-separated scope list and a third field; the store
        // then holds the scopes as a two-item list.
        fill("Create", "CI", "read, write", "30")
        stepUpByEmail()
        waitFor("Your new token")
        // The secret is read from the store and must also be shown on screen.
        val secret = ann.tokens.single()["secret"] as String
        waitFor(secret)
        // The stub's token map must tie the secret to the account until it is deleted.
        assertEquals("alice", server.stub.tokens[secret])
        assertEquals(listOf("read", "write"), ann.tokens.single()["scopes"])
        click("Close")
        click("Delete")
        confirm("Delete")
        // Deletion must clear both the account's token list and the stub's secret map.
        compose.until { ann.tokens.isEmpty() && !server.stub.tokens.containsKey(secret) }
    }

    @Test
    fun systemSettingIsEditedAndReset() {
        show { SystemSettingsScreen({}, SystemSettingsViewModel_Factory.newInstance(SystemSettingsApiModule_ProvideSystemSettingsApiFactory.provideSystemSettingsApi(retrofit))) }
        // Opens the hostname setting's editor; saving writes an override into the store.
        click("hostname")
        fill("Save", "chat.example")
        compose.until { store.settingValues["hostname"] == "chat.example" }
        click("Reset")
        confirm("Reset")
        // Reset must clear every stored override, after which the default value shows again.
        compose.until { store.settingValues.isEmpty() }
        waitFor("mochi.example")
    }

    @Test
    fun systemStatusInstallsTheUpdate() {
        show { SystemStatusScreen({}, SystemStatusViewModel_Factory.newInstance(SystemStatusApiModule_ProvideSystemStatusApiFactory.provideSystemStatusApi(retrofit))) }
        waitFor("Version 1.5.0 is available")
        click("Install update")
        // Exactly one install of the offered version must be recorded.
        compose.until { store.installs == listOf("1.5.0") }
        waitFor("1.5.0")
        // Once installed, the page no longer offers the update.
        assertTrue(compose.onAllNodesWithText("Install update").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun systemDocumentIsEditedSavedAndReverted() {
        show { SystemDocumentsScreen({}, SystemDocumentsViewModel_Factory.newInstance(SystemDocumentsApiModule_ProvideSystemDocumentsApiFactory.provideSystemDocumentsApi(retrofit))) }
        // Opens the privacy document, whose default body must load before it is edited.
        click("Privacy")
        waitFor("Your data stays on this server.")
        click("Language")
        click("de")
        // The first editable field is the body; replacement drops the default text.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Ihre Daten bleiben hier.")
        click("Save")
        // Custom documents are keyed by an id and language pair, so only the German version is
        // overridden.
        compose.until { store.customDocuments[("privacy" to "de")]?.get("body") == "Ihre Daten bleiben hier." }
        waitFor("Customised for this server")
        click("Revert to default")
        // Reverting removes the override, leaving no custom documents at all.
        compose.until { store.customDocuments.isEmpty() }
        waitFor("Using the default text")
    }

    @Test
    fun systemUsersAreSearchedSortedPagedCreatedEditedSuspendedAndDeleted() {
        (1..11).forEach { server.stub.users["user$it"] = org.telvara.stubs.StubServer.User("user$it", "user$it@example.com", "User $it") }
        // The eleven users added above plus the signed-in one make twelve, hence "1–12 of 12" on
        // the first load.
        val api = SystemUsersApiModule_ProvideSystemUsersApiFactory.provideSystemUsersApi(retrofit)
        show { SystemUsersScreen({}, SystemUsersViewModel_Factory.newInstance(api, authRepository)) }
        waitFor("1–12 of 12")
        // A page size of 10 splits twelve users into 1–10 and then 11–12.
        click("10")
        waitFor("1–10 of 12")
        click("Next")
        waitFor("11–12 of 12")
        // Clicking the User header re-sorts the list, which returns to the first page.
        click("User")
        waitFor("1–10 of 12")
        waitFor("user9")
        click("Add user")
        // The three values fill the username, e-mail and role fields.
        fill("Add user", "bob", "bob@example.com", "user")
        waitFor("User created")
        click("Add user")
        // The same username with a different address must be refused.
        fill("Add user", "bob", "bob2@example.com", "user")
        waitFor("Couldn't create the user")
        compose.onNodeWithText("Cancel").performClick()
        // After the failed dialog is cancelled, the page's first text field is its search box;
        // filtering leaves one user.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("bob")
        waitFor("1–1 of 1")
        click("Edit")
        // Only two values are given, so they fill the dialog's last two text fields: e-mail and
        // role.
        fill("Save changes", "bob@new.example", "administrator")
        compose.until { server.stub.users["bob"]!!.email == "bob@new.example" && store.roles["bob"] == "administrator" }
        click("Suspend")
        compose.until { "bob" in store.suspended }
        // The session is added just before the user's sessions are opened, so that list has one to
        // sign out.
        server.stub.sessions["s-bob"] = "bob"
        click("Sessions")
        click("Sign out")
        compose.until { !server.stub.sessions.containsKey("s-bob") }
        click("Close")
        click("Delete")
        confirm("Delete")
        compose.until { !server.stub.users.containsKey("bob") }
    }

    @Test
    fun accountReplicationApprovesDeniesForgetsCopiesAndLeaves() {
        // Two incoming link requests and one existing host are seeded for the account.
        ann.links += mapOf("peer" to "peerB", "name" to "b.example", "created" to 0)
        ann.links += mapOf("peer" to "peerD", "name" to "d.example", "created" to 0)
        ann.hosts += mapOf("peer" to "peerC", "address" to "c.example", "online" to true)
        var left = false
        show { ReplicationScreen({}, { left = true }, ReplicationViewModel_Factory.newInstance(ReplicationApiModule_ProvideReplicationApiFactory.provideReplicationApi(retrofit), stepUp)) }
        waitFor("d.example")
        // onLast presses Deny on the later request, leaving the earlier one.
        compose.onAllNodes(hasText("Deny") and hasClickAction()).onLast().performClick()
        compose.until { ann.links.size == 1 }
        // Each change reloads the lists; a touch sent before the reload shows is lost.
        compose.until { compose.onAllNodesWithText("d.example").fetchSemanticsNodes().isEmpty() }
        // Forget removes the only host; its row must disappear before the next touch.
        click("Forget")
        confirm("Forget")
        compose.until { ann.hosts.isEmpty() }
        compose.until { compose.onAllNodesWithText("c.example").fetchSemanticsNodes().isEmpty() }
        // Approving the remaining request needs step-up; the approved peer then becomes the only
        // host.
        click("Approve")
        stepUpByEmail()
        compose.until { ann.hosts.singleOrNull()?.get("peer") == "peerB" }
        click("Copy")
        waitFor("Copied")
        val clipboard = server.context.getSystemService(android.content.ClipboardManager::class.java)
        // Copy must place the account's id string on the system clipboard.
        assertEquals("alice", clipboard!!.primaryClip!!.getItemAt(0).text)
        // The snackbar lies over the page's foot, where a touch on Leave would land on it.
        compose.until { compose.onAllNodesWithText("Copied").fetchSemanticsNodes().isEmpty() }
        click("Leave this server")
        // Count 1: the page offers "Leave this server", not Leave, so only the dialog's button
        // matches.
        confirm("Leave", 1)
        stepUpByEmail()
        compose.until { left }
        // The screen's leave callback fires and the store records that the account left.
        assertTrue(ann.left)
    }

    @Test
    fun systemReplicationShowsThisServerAndRunsJoinsAndPairs() {
        // One paired peer marked as bootstrapped and two pending joins are seeded in the
        // server-wide store.
        store.pair += mapOf("peer" to "peerP", "address" to "p.example")
        store.bootstrap["peerP"] = true
        store.joins += mapOf("id" to "j1", "peer" to "peerJ", "address" to "j.example")
        store.joins += mapOf("id" to "j2", "peer" to "peerK", "address" to "k.example")
        val api = SystemReplicationApiModule_ProvideSystemReplicationApiFactory.provideSystemReplicationApi(retrofit)
        show { SystemReplicationScreen({}, SystemReplicationViewModel_Factory.newInstance(api, stepUp)) }
        // The server's own identifier from the stub must show before any action.
        waitFor("a1b-2c3-d4e")
        waitFor("peerP · Synced")
        click("Copy")
        waitFor("Address copied")
        // onLast denies the second join, leaving the first for approval.
        compose.onAllNodes(hasText("Deny") and hasClickAction()).onLast().performClick()
        compose.until { store.joins.size == 1 }
        waitFor("Join denied")
        click("Approve")
        // Approving a join needs step-up; the peer is then added to the pair list and shown as
        // syncing.
        stepUpByEmail()
        compose.until { store.pair.any { it["peer"] == "peerJ" } }
        waitFor("peerJ · Syncing")
        click("Remove")
        confirm("Remove")
        // Removing a paired peer also needs step-up.
        stepUpByEmail()
        compose.until { store.pair.none { it["peer"] == "peerP" } }
    }
}
