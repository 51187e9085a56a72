/*
 * Drives the wiki settings screen and its tabs against the stub server, checking both what the
 * screen shows and what the stub store holds after each action. Each test builds a wiki in the
 * store, opens settings through showSettings, and acts by semantics matchers. It polls with until
 * or waitFor because repository calls complete asynchronously. Some tests also call the stub's
 * HTTP endpoints directly as another user, to prove that granted or revoked access takes effect on
 * the server.
 */
package org.telvara.wikis

import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.stubs.PeopleStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.WikisStore
import org.telvara.stubs.people
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.ui.settings.AccessTabViewModel_Factory
import org.telvara.wikis.ui.settings.RedirectsTabViewModel_Factory
import org.telvara.wikis.ui.settings.ReplicasTabViewModel_Factory
import org.telvara.wikis.ui.settings.SettingsTabViewModel_Factory
import org.telvara.wikis.ui.settings.WikiSettingsScreen
import org.telvara.wikis.ui.settings.WikiSettingsViewModel_Factory

class WikiSettingsScreensTest : WikisScreenTest() {
    /** The settings screen at its own route, opened from a start marker, with each tab's view model from its factory. */
    private fun showSettings(w: WikisStore.Wiki, tab: String? = null) {
        // The hub view model is passed straight to the screen, while the tab view models are
        // reached through the store below. Each gets the wiki id in its own SavedStateHandle.
        val hub = WikiSettingsViewModel_Factory.newInstance(handle("wikiId" to w.id), repository)
        val tabs = listOf<ViewModel>(
            SettingsTabViewModel_Factory.newInstance(handle("wikiId" to w.id), repository),
            AccessTabViewModel_Factory.newInstance(handle("wikiId" to w.id), repository),
            ReplicasTabViewModel_Factory.newInstance(handle("wikiId" to w.id), repository),
            RedirectsTabViewModel_Factory.newInstance(handle("wikiId" to w.id)),
        )
        // Holds the tab view models under the key a default ViewModelProvider uses for a class, so
        // the screen's lookups by class return these instances instead of building new ones.
        val owner = object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore().apply {
                tabs.forEach { put("androidx.lifecycle.ViewModelProvider.DefaultKey:${it::class.java.canonicalName}", it) }
            }
        }
        compose.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(LocalFormat provides Format(server.context)) {
                // Starting at a plain marker route leaves an entry below settings, so popping the
                // back stack shows whether tab switches added entries.
                NavHost(nav, startDestination = "start") {
                    composable("start") { Text("at start") }
                    composable(WikisApp.LIST) { Text("at wikis") }
                    // tab is an optional, nullable query argument; without it the screen opens on
                    // the tab that holds the home page and name fields.
                    composable(WikisApp.SETTINGS, listOf(navArgument("tab") { type = NavType.StringType; nullable = true })) {
                        CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { WikiSettingsScreen(nav, hub) }
                    }
                }
            }
        }
        // Navigation runs on idle, once the NavHost has its graph. The "?tab=" query is appended
        // only when a tab is given, and waiting for the wiki's name means the settings have
        // loaded.
        compose.runOnIdle { nav.navigate(WikisApp.settings(w.id) + tab?.let { "?tab=$it" }.orEmpty()) }
        waitFor(w.name)
    }

    /**
     * Requires a single scrollable node and throws while the matching node isn't composed, which
     * is why callers wrap it in runCatching inside until.
     */
    private fun scrollTo(matcher: SemanticsMatcher) = compose.onNode(hasScrollAction()).performScrollToNode(matcher)

    /** Clicks through the semantics action, so a snackbar over the node doesn't take the touch. */
    private fun click(matcher: SemanticsMatcher) = compose.onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Limited to nodes inside a dialog, so the confirm button is picked rather than the
     * same-labelled button that opened the dialog.
     */
    private fun confirm(label: String) = compose.onNode(hasText(label) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun switchesTabsWithoutGrowingTheBackStack() {
        val w = wiki("Guide")
        showSettings(w)
        compose.onNodeWithText("Access").performClick()
        waitFor("Owner")
        compose.onNodeWithText("Replicas").performClick()
        waitFor("No replicas")
        compose.onNodeWithText("Redirects").performClick()
        waitFor("No redirects")
        // After visiting three tabs, a single pop returning to start shows that tab changes
        // replaced entries rather than stacking them.
        compose.runOnIdle { nav.popBackStack() }
        until { location() == "start" }
    }

    @Test
    fun setsHomePageRenamesAndRefusesAnInvalidName() {
        val w = wiki("Guide")
        showSettings(w)
        // The home page field must first be filled from the loaded settings, otherwise the
        // replacement would be overwritten or find no node.
        until { compose.onAllNodes(hasSetTextAction() and hasText("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("home")).performTextReplacement("start")
        click(hasText("Save home page"))
        until { w.home == "start" }
        // A name with angle brackets is refused with a message containing "can't contain", and the
        // field keeps the text, which the next step finds and replaces.
        compose.onNode(hasSetTextAction() and hasText("Guide")).performTextReplacement("A <b> name")
        click(hasContentDescription("Save name"))
        waitFor("can't contain")
        compose.onNode(hasSetTextAction() and hasText("A <b> name")).performTextReplacement("Handbook")
        click(hasContentDescription("Save name"))
        until { w.name == "Handbook" }
        waitFor("Name saved")
    }

    @Test
    fun syncsAReplicaWithoutReplicasTabAndDeletesTheWiki() {
        // The copy names the source as its source and is registered in the source's replica map,
        // making it a replica whose only page differs from the source's.
        val source = wiki("Guide", "viewer", "home" to "Fresh text")
        val copy = wiki("Copy", "owner", "home" to "Old text")
        copy.source = source.id
        source.replicas[copy.id] = 100L to 0L
        showSettings(copy)
        // A replica's settings show no Replicas tab.
        assertTrue(compose.onAllNodesWithText("Replicas").fetchSemanticsNodes().isEmpty())
        // Sync copies the source page text into the copy, after which the second value of the
        // source's pair for the copy is expected to be positive.
        click(hasText("Sync now"))
        until { copy.pages["home"]!!.content == "Fresh text" }
        assertTrue(source.replicas[copy.id]!!.second > 0)

        // Deleting needs the dialog's confirm; the screen then navigates to the wikis list marker
        // and shows a toast.
        click(hasText("Delete wiki"))
        confirm("Delete wiki")
        until { location() == "wikis" }
        assertFalse(store.wikis.containsKey(copy.id))
        assertEquals("Wiki deleted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun grantsUserAndGroupChangesLevelAndRevokes() {
        val w = wiki("Guide", "owner", "home" to "Hello")
        // A second session lets the test call the stub's page endpoints as cy, apart from the
        // app's own signed-in session.
        server.stub.sessions["s-cy"] = "cy"
        // Returns only the HTTP status of a POST to an action on the home page, made on the IO
        // dispatcher with cy's session cookie.
        fun asCy(action: String, body: RequestBody) = runBlocking(Dispatchers.IO) {
            val request = Request.Builder().url("${server.stub.url}/wikis/${w.id}/-/pages/home/$action").header("Cookie", "session=s-cy").post(body).build()
            OkHttpClient().newCall(request).execute().use { it.code }
        }
        val edit = """{"content":"By Cy"}""".toRequestBody("application/json".toMediaType())
        val comment = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("body", "Nice").build()
        // A group offered by the group picker; its name is what the test clicks later.
        server.stub.people.groups["g1"] = PeopleStore.Group("g1", "ann", "Editors", "")
        showSettings(w, tab = "access")
        waitFor("Owner")
        // cy becomes a known user only now, just before the search text is typed.
        server.stub.users["cy"] = StubServer.User("cy", "cy@example.org", "Cy")
        compose.onNode(hasSetTextAction()).performTextInput("Cy")
        // The result row, not the search field that holds the same text.
        val result = hasText("Cy") and hasClickAction() and hasSetTextAction().not()
        until { runCatching { scrollTo(result) }.isSuccess }
        click(result)
        // A newly granted user starts at view; the Change level popup then moves cy to edit, after
        // which both of cy's calls return 200.
        until { w.access["cy"] == "view" }
        waitFor("Access saved")

        until { runCatching { scrollTo(hasContentDescription("Change level")) }.isSuccess }
        click(hasContentDescription("Change level"))
        click(hasText("Edit") and hasAnyAncestor(isPopup()))
        until { w.access["cy"] == "edit" }
        assertEquals(200 to 200, asCy("edit", edit) to asCy("comments/create", comment))

        scrollTo(hasText("Groups"))
        click(hasText("Groups"))
        until { runCatching { scrollTo(hasText("Editors") and hasClickAction()) }.isSuccess }
        click(hasText("Editors") and hasClickAction())
        // Group grants are stored under the group id prefixed with @.
        until { w.access["@g1"] == "view" }

        // Scrolling to the top brings both grant rows on screen, and the remaining map shows that
        // the first Revoke belonged to cy.
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        until { compose.onAllNodes(hasContentDescription("Revoke")).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(hasContentDescription("Revoke"))[0].performSemanticsAction(SemanticsActions.OnClick)
        until { !w.access.containsKey("cy") }
        assertEquals(mapOf("@g1" to "view"), w.access.toMap())
        // With cy's grant gone, the same edit and comment calls are refused with 403.
        assertEquals(403 to 403, asCy("edit", edit) to asCy("comments/create", comment))
    }

    @Test
    fun grantsAnyoneAndTheRuleShows() {
        val w = wiki("Guide")
        showSettings(w, tab = "access")
        waitFor("Owner")
        scrollTo(hasText("Groups"))
        click(hasText("Groups"))
        until { runCatching { scrollTo(hasText("Anyone") and hasClickAction()) }.isSuccess }
        click(hasText("Anyone") and hasClickAction())
        // A grant to anyone is stored under the key "*".
        until { w.access["*"] == "view" }
        // The rule's row and the Anyone row to add, on screen together.
        compose.onNode(hasScrollAction()).performScrollToIndex(1)
        until { compose.onAllNodes(hasContentDescription("Revoke")).fetchSemanticsNodes().size == 1 }
        until { compose.onAllNodesWithText("Anyone").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun listsAndRemovesReplicas() {
        val w = wiki("Guide")
        // The pair's second value is 0, which the tab shows as "Never".
        w.replicas["server-2"] = 100L to 0L
        showSettings(w, tab = "replicas")
        waitFor("server-2")
        waitFor("Never")
        compose.onNodeWithContentDescription("Remove").performClick()
        confirm("Remove")
        until { w.replicas.isEmpty() }
        waitFor("Replica removed")
    }

    @Test
    fun addsAndDeletesRedirectsInTheTab() {
        val w = wiki("Guide", "owner", "start" to "Text")
        showSettings(w, tab = "redirects")
        waitFor("No redirects")
        compose.onNodeWithContentDescription("Add redirect").performClick()
        compose.onNode(hasSetTextAction() and hasText("Source slug")).performTextInput("intro")
        compose.onNode(hasSetTextAction() and hasText("Target page")).performTextInput("start")
        confirm("Add")
        // A redirect is stored as source slug to target page, and its row then shows an arrow
        // before the target.
        until { w.redirects["intro"] == "start" }
        waitFor("→ start")
        compose.onNodeWithContentDescription("Delete").performClick()
        confirm("Delete")
        until { w.redirects.isEmpty() }
        // Deleting reports the source slug as tombstoned rather than just dropping the row.
        waitFor("Tombstoned: \"intro\"")
    }
}
