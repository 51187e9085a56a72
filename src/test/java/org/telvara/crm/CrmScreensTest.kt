/*
 * Drives the CRM app's Compose screens under Robolectric against an in-process stub server, then
 * checks the stub's in-memory CRM store for each effect. Each test builds its screen from
 * generated factories wired to one repository, which talks to the server through the server rule's
 * HTTP client, Gson and session. The @Before fixture seeds a "Sales" CRM owned by Ann, and every
 * test assumes it: Deal and Task classes, a Stage field with Lead and Won options, a board view
 * and a list view, and two deals. Requests complete asynchronously, so steps wait with
 * compose.until, polling either for nodes to appear or vanish or for store fields to change. Two
 * tests launch the whole app through openApp instead of mounting a single screen.
 */
package org.telvara.crm

import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.android.websocket.MochiWebSocket_Factory
import org.telvara.crm.di.AppModule_ProvideCrmsApiFactory
import org.telvara.crm.repository.CrmsRepository_Factory
import org.telvara.crm.ui.crm.CrmScreen
import org.telvara.crm.ui.crm.CrmViewModel_Factory
import org.telvara.crm.ui.crmlist.CrmListScreen
import org.telvara.crm.ui.design.DesignScreen
import org.telvara.crm.ui.design.DesignViewModel_Factory
import org.telvara.crm.ui.find.FindCrmsScreen
import org.telvara.crm.ui.find.FindCrmsViewModel_Factory
import org.telvara.crm.ui.settings.CrmSettingsScreen
import org.telvara.crm.ui.settings.CrmSettingsViewModel_Factory
import org.telvara.crm.ui.crmlist.CrmListViewModel_Factory
import org.telvara.crm.ui.`object`.CommentsTab
import org.telvara.crm.ui.`object`.ObjectDetailViewModel
import org.telvara.crm.ui.`object`.ObjectDetailViewModel_Factory
import org.telvara.stubs.CrmStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.crm
import org.telvara.testing.ServerRule
import org.telvara.testing.back
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.openApp
import org.telvara.testing.until
import org.telvara.wikis.picking
import org.telvara.wikis.tempFile

// No size qualifier: with one, a text field in a dialog never lets Compose idle under Robolectric.
@RunWith(RobolectricTestRunner::class)
class CrmScreensTest {
    /**
     * Order 0 makes the server rule the outer one, so the stub server and its session are up
     * before the compose rule starts and are still up when it tears down.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * A getter, not a stored value, so it reads server.stub.crm afresh on every use.
     */
    private val store get() = server.stub.crm
    private val repository by lazy {
        CrmsRepository_Factory.newInstance(AppModule_ProvideCrmsApiFactory.provideCrmsApi(server.okHttp, server.gson, server.session))
    }

    /**
     * Filled by salesCrm before every test; JUnit creates a fresh instance per test, so nothing
     * carries over between tests.
     */
    private lateinit var sales: CrmStore.Crm
    private lateinit var deal: CrmStore.Cls
    private lateinit var task: CrmStore.Cls
    private lateinit var stage: CrmStore.Field
    private lateinit var lead: CrmStore.Option
    private lateinit var won: CrmStore.Option

    /** Ann owns "Sales": deals on a Stage board (Lead, Won) and in a list, tasks under deals. */
    @Before
    fun salesCrm() {
        // Registers both users in the stub so display names such as "Ann" and "Bo" can appear in
        // activity text, reply banners and access lists.
        listOf("ann" to "Ann", "bo" to "Bo").forEach { (id, name) -> server.stub.users[id] = StubServer.User(id, "$id@example.org", name) }
        // Ann must be the session user before the CRM is created, because later repository calls
        // act as her and she is the CRM's owner.
        signIn("ann")
        sales = store.crm("ann", "Sales", "SAL")
        deal = sales.cls("Deal")
        stage = sales.field(deal, "Stage", "enumerated", card = true)
        lead = sales.option(deal, stage, "Lead", "#00f")
        won = sales.option(deal, stage, "Won", "#0f0")
        task = sales.cls("Task")
        // Lets a Task be placed under a Deal, which the child-creation and reparenting tests rely
        // on.
        task.parents = listOf(deal.id)
        // A board whose columns come from the Stage field, so it shows Lead and Won; with the list
        // view below, the page header reads "2 classes · 2 views".
        sales.view("Pipeline", "board", stage.id, listOf(deal.id))
        sales.view("Everything", "list")
        // Values map a field id to an option id: Acme sits in the Lead column and Beta in the Won
        // column.
        sales.obj(deal, "Acme", values = mapOf(stage.id to lead.id))
        sales.obj(deal, "Beta", values = mapOf(stage.id to won.id))
    }

    private fun signIn(identity: String) {
        // Maps the session token to the identity on the server side, then stores that token in the
        // client session so the repository's requests carry it.
        server.stub.sessions["s-$identity"] = identity
        // runBlocking makes the save finish before signIn returns, so the next request already
        // uses the new session.
        kotlinx.coroutines.runBlocking { server.session.saveSession("s-$identity") }
    }


    /**
     * Uses onAllNodes and checks for at least one match, because onNodeWithText fails outright
     * when zero or several nodes match.
     */
    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Each screen reads its formatter from LocalFormat, so every piece of content is wrapped in a
     * provider built from the server's context.
     */
    private fun setContent(content: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalFormat provides Format(server.context), content = content) }

    /**
     * Kept as a field so tests can poll its uiState, for example its access level, after showCrm
     * has built it.
     */
    private lateinit var objectVm: ObjectDetailViewModel

    /** The CRM's page; with [design], its design page first, whose back arrow returns to it. */
    private fun showCrm(crmId: String = sales.id, onLogout: () -> Unit = {}, design: Boolean = false) {
        val list = CrmListViewModel_Factory.newInstance(repository)
        // Supplies crmId through a SavedStateHandle, the same key the view model reads its
        // argument from.
        val vm = CrmViewModel_Factory.newInstance(SavedStateHandle(mapOf("crmId" to crmId)), repository)
        val socket = MochiWebSocket_Factory.newInstance(server.okHttp, server.session, server.gson)
        objectVm = ObjectDetailViewModel_Factory.newInstance(repository, server.session, socket)
        val designing = mutableStateOf(design)
        setContent {
            if (designing.value) {
                // remember keeps one design view model across recompositions for as long as the
                // design screen stays shown.
                DesignScreen(onBack = { designing.value = false }, viewModel = remember { DesignViewModel_Factory.newInstance(SavedStateHandle(mapOf("crmId" to crmId)), repository) })
            } else {
                // crmModel and objectModel return the instances built above, so a test keeps a
                // handle on the same objectVm the screen uses.
                CrmScreen(crmId, {}, {}, {}, {}, {}, onLogout, viewModel = list, crmModel = { vm }, objectModel = { objectVm })
            }
        }
    }

    /**
     * Finds an object by the value of its class's title field, for deals or tasks. first throws if
     * no object has that title.
     */
    private fun obj(title: String) = sales.objects.first { it.values[deal.title] == title || it.values[task.title] == title }

    @Test
    fun listSearchesUnsubscribesAndLogsOut() {
        // Adds a second CRM so that a search matching nothing shows the empty message rather than
        // an empty list.
        store.crm("ann", "Support")
        var loggedOut = false
        setContent {
            CrmListScreen(onCrmClick = {}, onFindCrms = {}, onLogout = { loggedOut = true }, viewModel = CrmListViewModel_Factory.newInstance(repository))
        }
        waitFor("Support")
        compose.onNodeWithContentDescription("Search CRMs").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("nothing like it")
        waitFor("No CRMs match your search")
        compose.onNodeWithContentDescription("Close search").performClick()
        // The test expects the first Unsubscribe button to belong to Sales, since it then waits
        // for Sales to disappear.
        compose.onAllNodesWithContentDescription("Unsubscribe").onFirst().performClick()
        waitGone("Sales")
        assertFalse("ann" in sales.subscribers)
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Log out").performClick()
        compose.until { loggedOut }
    }

    @Test
    fun drawerRecordsLastViewedAndOpensAbout() {
        showCrm()
        waitFor("Sales")
        // Merely opening the CRM page stores its id as the last viewed "crm".
        assertEquals(sales.id, LastViewedStore.get(server.context, "crm"))
        compose.onNodeWithContentDescription("CRMs").performClick()
        compose.onNodeWithText("About Mochi").performClick()
        waitFor("Check for updates")
    }

    @Test
    fun workspaceSwitchesViewsSearchesFiltersSortsRefreshesAndCreates() {
        showCrm()
        // These counts come straight from the fixture: Deal and Task, plus Pipeline and
        // Everything.
        waitFor("2 classes · 2 views")
        waitFor("Acme")
        compose.onNodeWithText("Everything").performClick()
        waitFor("Beta")
        compose.onNodeWithContentDescription("Search").performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Acm")
        // The query "Acm" matches Acme but not Beta.
        waitGone("Beta")
        compose.onNodeWithText("Watched").performClick()
        // Ann watches nothing, so turning the Watched filter on empties the list; the second click
        // turns the filter off again.
        waitFor("No objects yet")
        compose.onNodeWithText("Watched").performClick()
        waitFor("Acme")
        compose.onNodeWithContentDescription("Ascending").performClick()
        // Clicking the sort toggle flips its description from Ascending to Descending.
        compose.onNodeWithContentDescription("Descending").assertExists()
        // Added straight to the store behind the UI's back, so it can only appear after an
        // explicit Refresh.
        sales.obj(deal, "Acmeto", values = mapOf(stage.id to lead.id))
        compose.onNodeWithText("Pipeline").performClick()
        // The top bar's menu comes after the board's cards, which have menus of their own.
        compose.onAllNodesWithContentDescription("More options").onLast().performClick()
        compose.onNodeWithText("Refresh").performClick()
        // The search field still holds "Acm". Replacing it with "Acmeto" narrows the list to the
        // new object.
        compose.onNode(hasSetTextAction().and(hasText("Acm"))).performTextReplacement("Acmeto")
        waitFor("Acmeto")
        compose.onNodeWithContentDescription("New object").performClick()
        // Create stays disabled until a title has been typed.
        compose.onNodeWithText("Create").assertIsNotEnabled()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Gamma")
        compose.onNodeWithText("Create").performClick()
        compose.until { sales.objects.any { it.values[deal.title] == "Gamma" } }
    }

    /**
     * Relies on column order matching the order of the "Drag column" handles; the last clickable
     * child of a handle is the column's menu button.
     */
    private fun columnMenu(index: Int) =
        compose.onAllNodesWithContentDescription("Drag column")[index].onChildren().filter(hasClickAction()).onLast().performClick()

    @Test
    fun boardQuickAddsRenamesAndDeletesOptions() {
        showCrm()
        waitFor("Acme")
        // The first Add item button belongs to the Lead column, so the new object gets Lead as its
        // Stage and the object count goes from 2 to 3.
        compose.onAllNodesWithContentDescription("Add item").onFirst().performClick()
        compose.until { sales.objects.size == 3 }
        assertEquals(lead.id, sales.objects.last().values[stage.id])
        // Column 0 is Lead. Deleting that option also clears the Stage value from the objects that
        // held it, such as Acme, so Acme moves under Unassigned.
        columnMenu(0)
        compose.onNodeWithText("Delete option").performClick()
        compose.until { deal.options[stage.id]!!.size == 1 }
        assertFalse(obj("Acme").values.containsKey(stage.id))
        waitFor("Unassigned")
        // The rename dialog is then found by its text Won, so index 0 is expected to be the Won
        // column at this point.
        columnMenu(0)
        compose.onNodeWithText("Rename").performClick()
        compose.onNode(hasSetTextAction().and(hasText("Won"))).performTextReplacement("Closed")
        compose.onNodeWithText("Save").performClick()
        compose.until { won.name == "Closed" }
    }

    private fun openAcme() {
        showCrm()
        waitFor("Acme")
        compose.onNodeWithText("Acme").performClick()
        // The object sheet has opened once its Properties tab shows.
        waitFor("Properties")
    }

    @Test
    fun propertiesEditEachKindOfField() {
        sales.field(deal, "Notes")
        sales.field(deal, "Amount", "number")
        sales.field(deal, "Closed", "checkbox")
        val region = sales.field(deal, "Region", "enumerated", multi = true)
        val north = sales.option(deal, region, "North")
        val south = sales.option(deal, region, "South")
        // A plain string, as a drag between a board's Region lanes leaves it.
        obj("Acme").values[region.id] = north.id
        openAcme()
        // Properties load asynchronously, so this waits for the Notes text field before typing.
        compose.until { compose.onAllNodes(hasSetTextAction().and(hasText("Notes"))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction().and(hasText("Notes"))).performTextInput("Big one")
        compose.onNode(hasSetTextAction().and(hasText("Amount"))).performTextInput("12")
        // The first toggleable node is the Closed checkbox; a checked box is stored as "1".
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        // Stage appears more than once on screen, and the last match is taken as the property row
        // in the sheet.
        compose.onAllNodesWithText("Stage").onLast().performScrollTo().performClick()
        compose.onAllNodesWithText("Won").onLast().performClick()
        compose.onNodeWithText("South").performScrollTo().performClick()
        val acme = obj("Acme")
        // Expected values: Notes "Big one", Amount "12", Closed "1", Stage won.id, Region the list
        // [north.id, south.id]. containsAll compares with equals, so the list entry matches by
        // content.
        compose.until { acme.values.values.containsAll(listOf("Big one", "12", "1", won.id, listOf(north.id, south.id))) }
        compose.onNodeWithText("Activity").performClick()
        // Activity names the options, not their ids.
        waitFor("Ann changed Stage from Lead to Won")
    }

    @Test
    fun propertiesAreReadOnlyWithoutWriteAccess() {
        sales.field(deal, "Notes")
        sales.access["bo"] = "read"
        signIn("bo")
        openAcme()
        // Waits until the view model has loaded read access. Without this, the absence checks
        // below could pass only because nothing has rendered yet.
        compose.until { objectVm.uiState.value.access == "read" }
        waitFor("Notes")
        // With read access, Notes shows as a label but not as an editable field, and no Delete
        // action is offered.
        compose.onAllNodes(hasSetTextAction().and(hasText("Notes"))).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
        compose.onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }

    @Test
    fun addsChildFromTheSheet() {
        openAcme()
        waitFor("Add child")
        compose.onNodeWithText("Add child").performClick()
        waitFor("Create")
        // Task is the only class allowed under Deal, so the new child is created as a Task.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Call them")
        compose.onNodeWithText("Create").performClick()
        compose.until { sales.objects.any { it.values[task.title] == "Call them" } }
        // The child's parent is Acme's id.
        assertEquals(obj("Acme").id, obj("Call them").parent)
    }

    @Test
    fun designPlacesContactUnderDealAndAContactIsAddedUnderADeal() {
        val contact = sales.cls("Contact")
        showCrm(design = true)
        waitFor("Contact")
        compose.onNodeWithText("Contact").performClick()
        // The class page has opened once its parent section shows.
        waitFor("May be placed under")
        compose.onNodeWithText("Deal").performClick()
        compose.until { deal.id in contact.parents }
        // The first Go back leaves the class page. The second, below, fires DesignScreen's onBack
        // and returns to CrmScreen.
        compose.onAllNodesWithContentDescription("Go back").onFirst().performClick()
        waitGone("May be placed under")
        compose.onNodeWithContentDescription("Go back").performClick()
        waitFor("Acme")
        // Refresh makes the CRM page reload the classes that were changed through the design
        // screen.
        compose.onAllNodesWithContentDescription("More options").onLast().performClick()
        compose.onNodeWithText("Refresh").performClick()
        compose.onNodeWithText("Acme").performClick()
        waitFor("Add child")
        compose.onNodeWithText("Add child").performClick()
        // Restricts the match to nodes inside a dialog, so "Task" text elsewhere on screen is not
        // picked up. The class selector starts on Task.
        val classField = hasText("Task") and hasAnyAncestor(isDialog())
        compose.until { compose.onAllNodes(classField).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(classField).performClick()
        waitFor("Contact")
        // The last "Contact" match is taken as the entry in the opened class list.
        compose.onAllNodesWithText("Contact").onLast().performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Dana")
        compose.onNodeWithText("Create").performClick()
        compose.until { sales.objects.any { it.values[contact.title] == "Dana" } }
        // Dana must be a Contact whose parent is Acme.
        assertEquals(contact.id to obj("Acme").id, sales.objects.first { it.values[contact.title] == "Dana" }.let { it.cls to it.parent })
    }

    @Test
    fun commentsWriteReplyEditAndDelete() {
        openAcme()
        compose.onNodeWithText("Comments").performClick()
        waitFor("No comments yet")
        // Before any comment exists there is a single text field.
        compose.onNode(hasSetTextAction()).performTextInput("Over to @Bo")
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor("Over to @Bo")
        compose.onNodeWithContentDescription("Comment actions").performClick()
        compose.onNodeWithText("Reply").performClick()
        // Replying to a comment shows its author's name; Ann wrote it.
        waitFor("Replying to Ann")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("On it")
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor("On it")
        // The first stored comment is the top-level "Over to @Bo".
        val first = sales.comments.first()
        assertEquals(first.id, sales.comments.single { it.text == "On it" }.parent)
        // The first actions button belongs to the top-level comment.
        compose.onAllNodesWithContentDescription("Comment actions").onFirst().performClick()
        compose.onNodeWithText("Edit").performClick()
        compose.onNode(hasSetTextAction().and(hasText("Over to @Bo"))).performTextReplacement("Over to Cy")
        compose.onNodeWithContentDescription("Save").performClick()
        // The stored text changes first; the next wait checks that the UI shows it too.
        compose.until { first.text == "Over to Cy" }
        waitFor("Over to Cy")
        compose.onAllNodesWithContentDescription("Comment actions").onFirst().performClick()
        compose.onNodeWithText("Delete").performClick()
        // Deleting the top-level comment is expected to empty the store, its reply included.
        compose.until { sales.comments.isEmpty() }
    }

    /** Two picked files of one name are sent as two, each with its own content. */
    @Test
    fun commentKeepsTwoPickedFilesOfOneName() {
        var sent = emptyList<java.io.File>()
        setContent {
            // The activity-result registry answers the picker with two temporary files, both named
            // notes.txt, holding "one" and "two".
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picking(tempFile("notes.txt", "one"), tempFile("notes.txt", "two"))) {
                // The send callback's third argument is the list of files; it is captured so its
                // contents can be checked.
                CommentsTab(emptyList(), "", sales.id, { _, _, files -> sent = files }, { _, _ -> }, {})
            }
        }
        compose.onNodeWithContentDescription("Attach file").performClick()
        compose.onNodeWithContentDescription("Send").performClick()
        // Files must keep their own content and pick order even though they share a name.
        assertEquals(listOf("one", "two"), sent.map { it.readText() })
    }

    @Test
    fun findsAndSubscribes() {
        val shared = store.crm("bo", "Shared pipeline")
        // Granting "*" read access makes Bo's CRM visible to Ann in the find screen.
        shared.access["*"] = "read"
        var subscribed = false
        setContent { FindCrmsScreen(onBack = {}, onCrmSubscribed = { subscribed = true }, viewModel = FindCrmsViewModel_Factory.newInstance(repository)) }
        waitFor("Shared pipeline")
        // "pipe" still matches "Shared pipeline", so it stays listed after the search.
        compose.onNode(hasSetTextAction()).performTextInput("pipe")
        waitFor("Shared pipeline")
        compose.onNodeWithText("Subscribe").performClick()
        compose.until { subscribed }
        assertTrue("ann" in shared.subscribers)
    }

    /** Through CrmApp: Design, Settings and Find each change what the CRM's page and its drawer show on return. */
    @Test
    fun workspaceAndDrawerShowChangesMadeOnOtherScreens() {
        // Bo's CRM, readable by everyone, so Find can list it later.
        store.crm("bo", "Shared pipeline").access["*"] = "read"
        // Presets the last viewed CRM so the app opens directly on Sales's page.
        LastViewedStore.set(server.context, "crm", sales.id)
        // use closes the app when the block ends, even when an assertion fails.
        server.openApp("crm", "ann").use { app ->
            waitFor("2 classes · 2 views")
            compose.onAllNodesWithContentDescription("More options").onLast().performClick()
            compose.onNodeWithText("Design").performClick()
            waitFor("New class")
            compose.onNode(hasSetTextAction().and(hasText("New class"))).performTextInput("Contact")
            compose.onNodeWithText("Add").performClick()
            compose.until { sales.classes.any { it.name == "Contact" } }
            app.back()
            // The class added in Design must show on return: the count goes from 2 to 3.
            waitFor("3 classes · 2 views")
            compose.onAllNodesWithContentDescription("More options").onLast().performClick()
            compose.onNodeWithText("Settings").performClick()
            compose.until { compose.onAllNodes(hasSetTextAction().and(hasText("Sales"))).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasSetTextAction().and(hasText("Sales"))).performTextReplacement("Sales EU")
            compose.onNodeWithText("Save").performClick()
            compose.until { sales.name == "Sales EU" }
            app.back()
            // The page's title and the drawer's entry.
            compose.until { compose.onAllNodesWithText("Sales EU").fetchSemanticsNodes().size == 2 }
            compose.onNodeWithContentDescription("CRMs").performClick()
            compose.onNodeWithText("Find CRMs").performClick()
            waitFor("Shared pipeline")
            compose.onNodeWithText("Subscribe").performClick()
            // Back from find (its search field gone), the drawer lists the CRM.
            waitGone("Search")
            waitFor("Shared pipeline")
        }
    }

    /** A last viewed CRM that is gone (deleted elsewhere) is forgotten, and the app opens on the list. */
    @Test
    fun goneLastViewedCrmFallsBackToTheList() {
        // An id the store does not hold.
        LastViewedStore.set(server.context, "crm", "gone")
        server.openApp("crm", "ann").use {
            // The list screen is recognised by its Search CRMs button.
            compose.until { compose.onAllNodesWithContentDescription("Search CRMs").fetchSemanticsNodes().isNotEmpty() }
            // Falling back to the list also clears the stored id.
            assertEquals("", LastViewedStore.get(server.context, "crm"))
        }
    }

    private fun rowMenu(title: String) =
        compose.onNode(hasText(title).and(hasClickAction())).onChildren().filter(hasContentDescription("More options")).onFirst().performClick()

    @Test
    fun treeReparentsRefusesCyclesAndDeletes() {
        val acme = obj("Acme")
        val beta = obj("Beta")
        // Call is a Task placed under Acme.
        sales.obj(task, "Call", parent = acme.id)
        showCrm()
        waitFor("Everything")
        compose.onNodeWithText("Everything").performClick()
        waitFor("Call")
        rowMenu("Acme")
        compose.onNodeWithText("Move under…").performClick()
        // Call appears both in the tree and in the picker; the last match is the picker entry.
        // Moving Acme under its own child must be refused.
        compose.onAllNodesWithText("Call").onLast().performClick()
        waitFor("An object can't be moved under itself.")
        // The refused move leaves Acme's parent unchanged.
        assertEquals("", acme.parent)
        compose.onNodeWithContentDescription("Cancel").performClick()
        rowMenu("Call")
        compose.onNodeWithText("Move under…").performClick()
        compose.onAllNodesWithText("Beta").onLast().performClick()
        // Call moves from Acme to Beta, so Acme no longer has a child when it is deleted below.
        compose.until { obj("Call").parent == beta.id }
        rowMenu("Acme")
        compose.onNodeWithText("Delete").performClick()
        compose.until { sales.objects.none { it.id == acme.id } }
    }

    @Test
    fun boardDragsACardOntoAnotherColumn() {
        showCrm()
        waitFor("Acme")
        // Presses down at the centre of Acme's card, with the finger held.
        compose.onRoot().performTouchInput { down(compose.onNodeWithText("Acme").fetchSemanticsNode().boundsInRoot.center) }
        // The long press picks the card up and the board zooms out.
        compose.mainClock.advanceTimeBy(1000)
        // Drags onto the centre of the Won column's header text and releases there, so Acme's
        // Stage becomes Won.
        compose.onRoot().performTouchInput { moveTo(compose.onNodeWithText("Won").fetchSemanticsNode().boundsInRoot.center); up() }
        compose.until { obj("Acme").values[stage.id] == won.id }
    }

    @Test
    fun boardCardMovesToAnotherColumn() {
        showCrm()
        waitFor("Acme")
        rowMenu("Acme")
        // The card's menu offers moving it to a column picked from a list instead of dragging it.
        compose.onNodeWithText("Move…").performClick()
        waitFor("Move to column")
        compose.onAllNodesWithText("Won").onLast().performClick()
        compose.until { obj("Acme").values[stage.id] == won.id }
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun boardShowsACardInEachOfItsSwimLanes() {
        val region = sales.field(deal, "Region", "enumerated", multi = true)
        val north = sales.option(deal, region, "North")
        val south = sales.option(deal, region, "South")
        // A board with Stage columns and Region swim lanes.
        sales.view("Regions", "board", stage.id, listOf(deal.id), rows = region.id)
        // Acme has both regions, so it must show once in each lane: two nodes with the text Acme.
        obj("Acme").values[region.id] = listOf(north.id, south.id)
        showCrm()
        waitFor("Acme")
        compose.onNodeWithText("Regions").performClick()
        waitFor("South")
        assertEquals(2, compose.onAllNodesWithText("Acme").fetchSemanticsNodes().size)
    }

    /**
     * The x coordinate of a node's left edge, used to tell whether two cards share a column.
     */
    private fun left(title: String) = compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun boardShowsTheSheetsEditOnceItCloses() {
        openAcme()
        // Waits for owner access so the Stage property can be edited.
        compose.until { objectVm.uiState.value.access == "owner" }
        compose.onAllNodesWithText("Stage").onLast().performScrollTo().performClick()
        compose.onAllNodesWithText("Won").onLast().performClick()
        // The store changes at once; the board is checked only after the sheet closes.
        compose.until { obj("Acme").values[stage.id] == won.id }
        compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
        waitGone("Properties")
        // Acme is now in Won with Beta, so both cards share a left edge.
        compose.until { left("Acme") == left("Beta") }
    }

    @Test
    fun createsAnObjectOfAClassWithNoParents() {
        // Cleared parents let a Contact be created at top level.
        val contact = sales.cls("Contact").apply { parents = emptyList() }
        showCrm()
        waitFor("Everything")
        compose.onNodeWithText("Everything").performClick()
        compose.onNodeWithContentDescription("New object").performClick()
        // The class selector in the dialog starts on Deal.
        val classField = hasText("Deal") and hasAnyAncestor(isDialog())
        compose.until { compose.onAllNodes(classField).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(classField).performClick()
        compose.onAllNodesWithText("Contact").onLast().performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Dana")
        compose.onNodeWithText("Create").performClick()
        compose.until { sales.objects.any { it.cls == contact.id && it.values[contact.title] == "Dana" } }
    }

    @Test
    fun settingsRenameGrantRevokeAndDelete() {
        var deleted = false
        setContent {
            CrmSettingsScreen(onBack = {}, onDeleted = { deleted = true }, viewModel = CrmSettingsViewModel_Factory.newInstance(SavedStateHandle(mapOf("crmId" to sales.id)), repository))
        }
        compose.until { compose.onAllNodes(hasSetTextAction().and(hasText("Sales"))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction().and(hasText("Sales"))).performTextReplacement("Sales EU")
        compose.onNodeWithText("Save").performClick()
        compose.until { sales.name == "Sales EU" }
        // Fills the grantee field with Bo's id before picking the write role.
        compose.onNode(hasSetTextAction().and(hasText("User or group"))).performTextInput("bo")
        compose.onNodeWithText("write").performClick()
        compose.onNodeWithText("Grant access").performScrollTo().performClick()
        compose.until { sales.access["bo"] == "write" }
        // The access list shows Bo's display name from the stub users.
        waitFor("Bo")
        compose.onNodeWithContentDescription("Revoke").performScrollTo().performClick()
        // Bo was the only grant, so revoking it leaves the access map empty.
        compose.until { sales.access.isEmpty() }
        compose.onNodeWithText("Delete CRM").performScrollTo().performClick()
        // The second Delete confirms the removal.
        compose.onNodeWithText("Delete").performClick()
        compose.until { deleted }
        assertFalse(sales in store.crms)
    }

    @Test
    fun designAddsClassAndOptionPreviewsAndReordersViews() {
        setContent { DesignScreen(onBack = {}, viewModel = DesignViewModel_Factory.newInstance(SavedStateHandle(mapOf("crmId" to sales.id)), repository)) }
        waitFor("Deal")
        compose.onNode(hasSetTextAction().and(hasText("New class"))).performTextInput("Contact")
        compose.onNodeWithText("Add").performClick()
        compose.until { sales.classes.any { it.name == "Contact" } }
        compose.onNodeWithText("Deal").performClick()
        // Opens Deal's Stage field, where new options are added.
        compose.onNodeWithText("Stage").performClick()
        compose.onNode(hasSetTextAction().and(hasText("New option"))).performScrollTo().performTextInput("Lost")
        compose.onNodeWithText("Add").performScrollTo().performClick()
        compose.until { deal.options[stage.id]!!.any { it.name == "Lost" } }
        compose.onAllNodesWithContentDescription("Go back").onFirst().performClick()
        // Two Go back presses return from the field page and the class page to the design screen's
        // top level.
        compose.onAllNodesWithContentDescription("Go back").onFirst().performClick()
        compose.onNodeWithText("Views").performClick()
        // The views page is expected to show the new option Lost.
        waitFor("Lost")
        // The last Move up belongs to Everything, the last view; after it, the store ranks
        // Everything 1.
        compose.onAllNodesWithContentDescription("Move up").onLast().performClick()
        compose.until { sales.views.first { it.name == "Everything" }.rank == 1 }
    }

    @Test
    fun linksAddAndRemove() {
        openAcme()
        waitFor("Add link")
        compose.onNodeWithText("Add link").performScrollTo().performClick()
        waitFor("Link type")
        // The board behind the sheets shows Beta too: pick it in the link sheet once that lists it.
        val inSheet = hasText("Beta") and hasAnyAncestor(isDialog())
        compose.until { compose.onAllNodes(inSheet).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(inSheet).onLast().performClick()
        // The link defaults to the type "related" and runs from Acme to Beta.
        compose.until { sales.links.any { it.from == obj("Acme").id && it.to == obj("Beta").id && it.type == "related" } }
        waitFor("related")
        // The last Delete is taken as the remove button of the new link.
        compose.onAllNodesWithContentDescription("Delete").onLast().performScrollTo().performClick()
        compose.until { sales.links.isEmpty() }
    }
}
