package org.telvara.settings

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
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
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.telvara.android.auth.AuthModule
import org.telvara.android.auth.AuthModule_ProvideAuthApiFactory
import org.telvara.android.auth.AuthRepository_Factory
import org.telvara.android.auth.PasskeyManager
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.PreferencesManager_Factory
import org.telvara.android.i18n.`PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`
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
import org.telvara.settings.ui.login.LoginViewModel_Factory
import org.telvara.settings.ui.login.SettingsStepUpClient_Factory
import org.telvara.settings.ui.notificationprefs.NotificationPrefsScreen
import org.telvara.settings.ui.notificationprefs.NotificationPrefsViewModel_Factory
import org.telvara.settings.ui.preferences.PreferencesScreen
import org.telvara.settings.ui.preferences.UserSettingsViewModel_Factory
import org.telvara.stubs.addTopic
import org.telvara.stubs.auth
import org.telvara.stubs.settings
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.signIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
// A width qualifier makes Robolectric remeasure a dialog with a text field for ever; the height alone is safe.
@Config(qualifiers = "h2000dp")
class SettingsScreensTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    private val store get() = server.stub.settings
    private val ann get() = store.of("alice")
    private val retrofit by lazy { SettingsRetrofitModule_ProvideSettingsRetrofitFactory.provideSettingsRetrofit(server.okHttp, server.gson, server.session) }
    private val accountApi by lazy { AccountApiModule_ProvideAccountApiFactory.provideAccountApi(retrofit) }
    private val stepUp by lazy { SettingsStepUpClient_Factory.newInstance(accountApi, PasskeyManager(server.context)) }
    private val authRepository by lazy {
        AuthRepository_Factory.newInstance(
            AuthModule_ProvideAuthApiFactory.provideAuthApi(server.retrofit),
            AuthModule.provideTokenApi(server.retrofit),
            server.session,
        )
    }
    private val preferences by lazy {
        val api = `PreferencesModule_ProvidePreferencesApi$lib_releaseFactory`.`providePreferencesApi$lib_release`(server.retrofit)
        PreferencesManager_Factory.newInstance(server.context, server.session, api, authRepository)
    }

    @Before
    fun signInAlice() = server.signIn()

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun waitFor(text: String) = until { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun show(content: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalFormat provides Format(server.context), content = content) }

    private fun click(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    }

    /** Fills the open dialog's fields in order and confirms with [confirm]. */
    private fun fill(confirm: String, vararg values: String) {
        until { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size >= values.size }
        val fields = compose.onAllNodes(hasSetTextAction())
        val first = fields.fetchSemanticsNodes().size - values.size
        values.forEachIndexed { i, v -> fields[first + i].performTextReplacement(v) }
        compose.onAllNodes(hasText(confirm) and hasClickAction()).onLast().performClick()
    }

    @Test
    fun hubOpensEachPageAndTheLegalDocuments() {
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
        val rows = listOf(
            "Account", "Login & security", "Preferences", "Display", "Accounts", "Notifications", "Notification preferences",
            "Interests", "Domains", "Terms of use", "Privacy policy", "Community rules", "Sign out",
        )
        rows.forEach { compose.onNodeWithText(it).performClick() }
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
        show { DocumentScreen(onBack = {}, viewModel = DocumentViewModel_Factory.newInstance(api, SavedStateHandle(mapOf("id" to "privacy")))) }
        waitFor("Privacy policy")
    }

    @Test
    fun accountRenamesAndListsInTheDirectory() {
        show { AccountScreen({}, {}, AccountViewModel_Factory.newInstance(accountApi, stepUp, server.session)) }
        click("Rename")
        fill("Save", "Alice Liddell")
        waitFor("Alice Liddell")
        assertEquals("Alice Liddell", server.stub.users["alice"]!!.name)
        compose.onNode(isToggleable()).performClick()
        until { ann.directory }
    }

    @Test
    fun accountDownloadNeedsAPassphrase() {
        show { AccountScreen({}, {}, AccountViewModel_Factory.newInstance(accountApi, stepUp, server.session)) }
        click("Download my data")
        waitFor("Enter a passphrase to encrypt the archive.")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("correct horse")
        click("Download my data")
        waitFor("mochi-data.zip")
        val file = File(server.context.getExternalFilesDir(null) ?: server.context.filesDir, "mochi-data.zip")
        assertTrue(java.util.zip.ZipFile(file).use { it.getEntry("account.json") != null })
    }

    @Test
    fun closingTheAccountAsksForStepUp() {
        var closed = false
        show { AccountScreen({}, { closed = true }, AccountViewModel_Factory.newInstance(accountApi, stepUp, server.session)) }
        waitFor("Close account")
        compose.onAllNodes(hasText("Close account") and hasClickAction()).onFirst().performClick()
        compose.onAllNodes(hasText("Close account") and hasClickAction()).onLast().performClick()
        click("Send a code by e-mail")
        until { server.stub.auth.emailCodes["alice@example.com"] != null && compose.onAllNodes(hasTestTag("stepup_email_code")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("stepup_email_code").performTextInput(server.stub.auth.emailCodes["alice@example.com"]!!)
        compose.onNodeWithText("Verify").performClick()
        until { closed }
        assertTrue("alice" in store.closed)
    }

    private fun loginViewModel() = LoginViewModel_Factory.newInstance(accountApi, PasskeyManager(server.context), authRepository, server.session, stepUp)

    /** Shows the login page; the returned call shows it afresh, as on coming back to it. */
    private fun login(uriHandler: UriHandler? = null): () -> Unit {
        val vm = mutableStateOf(loginViewModel())
        show {
            if (uriHandler == null) LoginScreen({}, vm.value) else CompositionLocalProvider(LocalUriHandler provides uriHandler) { LoginScreen({}, vm.value) }
        }
        return { vm.value = loginViewModel() }
    }

    @Test
    fun loginSetsMethodStatesAndTotp() {
        login()
        click("E-mail code")
        click("Required")
        until { ann.methods["email"] == "required" }
        click("Set up authenticator")
        until { ann.pendingTotp != null }
        fill("Verify", ann.pendingTotp!!)
        waitFor("Authenticator codes are on.")
        assertTrue(server.stub.auth.mfa["alice@example.com"] != null)
        click("Disable")
        compose.onAllNodes(hasText("Disable") and hasClickAction()).onLast().performClick()
        until { server.stub.auth.mfa["alice@example.com"] == null }
    }

    @Test
    fun loginRecoveryCodesAndPasskeys() {
        ann.passkeys += mutableMapOf<String, Any>("name" to "Laptop", "created" to 0)
        login()
        click("Generate codes")
        waitFor("Your recovery codes")
        val codes = server.stub.auth.mfa["alice@example.com"]!!.recovery
        waitFor(codes.first())
        click("Done")
        click("Add a passkey")
        fill("Save", "Phone")
        waitFor("Passkeys aren't available on this device.")
        click("Rename")
        fill("Save", "Work laptop")
        until { ann.passkeys.single()["name"] == "Work laptop" }
        click("Delete")
        compose.onAllNodes(hasText("Delete") and hasClickAction()).onLast().performClick()
        until { ann.passkeys.isEmpty() }
    }

    @Test
    fun loginLinksAndUnlinksAProvider() {
        val opened = mutableListOf<String>()
        val reload = login(object : UriHandler { override fun openUri(uri: String) { opened += uri } })
        click("Link")
        until { opened.isNotEmpty() }
        // The browser's visit to the stand-in provider's page approves the link.
        server.okHttp.newBuilder().followRedirects(false).build().newCall(okhttp3.Request.Builder().url(opened.single()).build()).execute().close()
        assertTrue("example" in ann.linked)
        compose.runOnUiThread(reload)
        click("Unlink")
        compose.onAllNodes(hasText("Unlink") and hasClickAction()).onLast().performClick()
        until { ann.linked.isEmpty() }
    }

    private fun connected() = show {
        ConnectedAccountsScreen({}, ConnectedAccountsViewModel_Factory.newInstance(ConnectedAccountsApiModule_ProvideConnectedAccountsApiFactory.provideConnectedAccountsApi(retrofit)))
    }

    private fun menu(account: String, item: String) {
        waitFor(account)
        compose.onNodeWithContentDescription(account).performClick()
        click(item)
    }

    @Test
    fun connectedAiAccountIsTestedSetAsDefaultAndRemoved() {
        connected()
        click("Add account")
        click("AI service")
        fill("Add account", "Helper", "bad-key", "small")
        menu("Helper", "Test")
        waitFor("The request failed.")
        menu("Helper", "Settings")
        fill("Save", "Helper", "sk-good", "small")
        until { (ann.connected.single()["settings"] as Map<*, *>)["api_key"] == "sk-good" }
        menu("Helper", "Test")
        waitFor("Connection works")
        menu("Helper", "Use for AI")
        waitFor("Default for AI")
        click("Default for AI")
        until { ann.connected.single()["default"] == null }
        compose.onNode(isToggleable()).performClick()
        until { ann.connected.single()["notify"] == true }
        menu("Helper", "Remove")
        compose.onAllNodes(hasText("Remove") and hasClickAction()).onLast().performClick()
        until { ann.connected.isEmpty() }
    }

    @Test
    fun connectedMailAccountIsVerifiedByCode() {
        connected()
        click("Add account")
        click("E-mail")
        fill("Add account", "Mail", "alice@mail.example")
        waitFor("Waiting for verification")
        val id = ann.connected.single()["id"] as String
        val first = store.mailCodes[id]!!
        menu("Mail", "Verify")
        click("Send the code again")
        until { store.mailCodes[id] != first }
        fill("Verify", first)
        waitFor("The request failed.")
        menu("Mail", "Verify")
        fill("Verify", store.mailCodes[id]!!)
        waitFor("Verified")
    }

    @Test
    fun displayAndPreferencesAreSavedAndApplied() {
        show { DisplayScreen({}, DisplayViewModel_Factory.newInstance(preferences)) }
        click("Time format")
        click("24-hour")
        until { preferences.values.value["time_format"] == "24h" }
        assertEquals("24h", preferences.format.value.preferences.timeFormat)
    }

    @Test
    fun preferenceRowsAreSaved() {
        show { PreferencesScreen({}, UserSettingsViewModel_Factory.newInstance(preferences)) }
        click("Week starts on")
        click("Sunday")
        until { preferences.values.value["week_start"] == "sunday" }
        waitFor("Sunday")
    }

    @Test
    fun domainsAreVerifiedDelegatedAndRouted() {
        server.stub.users["bob"] = org.telvara.stubs.StubServer.User("bob", "bob@example.com", "Bob")
        show { DomainsScreen({}, DomainsViewModel_Factory.newInstance(DomainsApiModule_ProvideDomainsApiFactory.provideDomainsApi(retrofit))) }
        click("Add domain")
        fill("Add domain", "alice.example")
        waitFor("Not verified")
        click("Verify")
        waitFor("The request failed.")
        store.published += "alice.example"
        click("Verify")
        waitFor("Verified")
        click("Delegate")
        fill("Delegate", "/blog", "bob")
        waitFor("alice.example/blog")
        click("Add route")
        fill("Save", "/shop", "redirect", "https://shop.example")
        waitFor("redirect → https://shop.example")
        assertEquals("/shop", ann.routes.single()["path"])
    }

    @Test
    fun interestsAreFoundAddedWeightedSummarisedAndRemoved() {
        show { InterestsScreen({}, InterestsViewModel_Factory.newInstance(InterestsApiModule_ProvideInterestsApiFactory.provideInterestsApi(retrofit))) }
        waitFor("No interests yet.")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("che")
        waitFor("Chemistry")
        compose.onAllNodes(hasText("Add") and hasClickAction()).onLast().performClick()
        until { ann.interests.any { it["qid"] == "Q2329" } }
        compose.onNodeWithTag("weight_Q2329").performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
        until { ann.interests.single()["weight"] == 80 }
        compose.onNodeWithContentDescription("Regenerate summary").performClick()
        waitFor("Interested in Chemistry.")
        click("Remove")
        until { ann.interests.isEmpty() }
    }

    @Test
    fun notificationCategoriesAndTopics() {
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
        until { ann.categories.single()["destinations"] == listOf("web", "email") }
        click("Test")
        waitFor("Test notification sent to Office")
        click("Topics")
        click("Move")
        compose.onAllNodes(hasText("Office") and hasClickAction()).onLast().performClick()
        until { ann.topics.single()["category"] == ann.categories.single()["id"] }
        click("Remove")
        until { ann.topics.isEmpty() }
        click("Categories")
        click("Delete")
        compose.onAllNodes(hasText("Delete") and hasClickAction()).onLast().performClick()
        until { ann.categories.isEmpty() }
    }
}
