/*
 * Robolectric UI tests for the projects feature that render Compose screens against an in-process
 * stub server and check both what is shown and what the stub store holds afterwards. Each test
 * seeds the stub's project store directly, builds view models by hand over one repository that
 * calls the stub over HTTP, drives the screen with semantics actions, then polls until the store
 * or the node tree reflects the change. The server rule must be running before the compose rule,
 * the session must be saved before any screen loads, and the helpers below share the signed-in
 * user "ann" set up before every test.
 */
package org.telvara.projects

import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import android.content.pm.ShortcutManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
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
import org.telvara.projects.di.AppModule_ProvideProjectsApiFactory
import org.telvara.projects.repository.ProjectsRepository_Factory
import org.telvara.projects.ui.`object`.CommentsTab
import org.telvara.projects.ui.`object`.DiffViewerScreen
import org.telvara.projects.ui.`object`.DiffViewerViewModel_Factory
import org.telvara.projects.ui.`object`.ObjectDetailViewModel_Factory
import org.telvara.projects.ui.design.DesignScreen
import org.telvara.projects.ui.design.DesignViewModel_Factory
import org.telvara.projects.ui.find.FindProjectsScreen
import org.telvara.projects.ui.settings.ProjectSettingsScreen
import org.telvara.projects.ui.settings.ProjectSettingsViewModel_Factory
import org.telvara.projects.ui.find.FindProjectsViewModel_Factory
import org.telvara.projects.ui.project.ProjectScreen
import org.telvara.projects.ui.project.ProjectViewModel
import org.telvara.projects.ui.project.ProjectViewModel_Factory
import org.telvara.projects.ui.projectlist.ProjectListScreen
import org.telvara.projects.ui.projectlist.ProjectListViewModel_Factory
import org.telvara.projects.ui.router.ProjectsRouter
import org.telvara.stubs.ProjectsStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.createProject
import org.telvara.stubs.projects
import org.telvara.testing.ServerRule
import org.telvara.testing.back
import org.telvara.testing.openApp
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until
import org.telvara.wikis.picking
import org.telvara.wikis.tempFile

/**
 * Runs under Robolectric so the Android framework, including ShortcutManager and SavedStateHandle,
 * is available in a JVM test.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsScreensTest {
    /**
     * Order 0 makes the server rule the outer one, so it is up before the compose rule starts and
     * is torn down after it.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * A getter rather than a stored value, so each read goes back to the server's current stub
     * store.
     */
    private val store get() = server.stub.projects
    /**
     * Lazy because field initialisers run before the rules apply; building it on first use means
     * the server's HTTP client and session already exist.
     */
    private val repository by lazy {
        ProjectsRepository_Factory.newInstance(AppModule_ProvideProjectsApiFactory.provideProjectsApi(server.okHttp, server.gson, server.session))
    }

    /** Ann is signed in; Bo is another member. */
    @Before
    fun signInAnn() {
        // Registers both users in the stub, each with an e-mail address built from its id, so
        // names like "Bo" can be resolved in replies and access lists.
        listOf("ann" to "Ann", "bo" to "Bo").forEach { (id, name) -> server.stub.users[id] = StubServer.User(id, "$id@example.org", name) }
        // Maps the session token to user "ann", so every request that carries it is treated as
        // coming from her.
        server.stub.sessions["s-ann"] = "ann"
        // saveSession suspends; runBlocking makes sure the token is stored before any view model
        // sends a request.
        kotlinx.coroutines.runBlocking { server.session.saveSession("s-ann") }
    }


    /**
     * Blocks until at least one node shows exactly this text. Use it when a screen loads
     * asynchronously, before acting on that text.
     */
    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Provides LocalFormat built from the server's context, since the screens read it. Only
     * reopensLastViewedProject calls compose.setContent directly and skips it.
     */
    private fun setContent(content: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalFormat provides Format(server.context), content = content) }

    /**
     * Returns the id of the named status option. It relies on the first class having exactly one
     * option field, because single() throws otherwise, and on the name existing, because first
     * throws if it does not.
     */
    private fun ProjectsStore.Project.status(name: String) =
        classes[0].options.values.single().first { it.name == name }.id

    /**
     * Inserts an item straight into the stub store, bypassing the API, so it is already there when
     * a screen first loads.
     */
    private fun ProjectsStore.Project.add(title: String, status: String? = null, parent: String = ""): ProjectsStore.Obj {
        val cls = classes[0]
        // ++numbers runs before the second argument is read, so both get the new count. On a fresh
        // project the first item gets 1 and the second 2, which is why tests look for "WEB-2" to
        // find the second item.
        val o = ProjectsStore.Obj(server.stub.newId("o"), cls.id, ++numbers, parent, numbers, 0)
        // The title is stored under the id of the class's title field, not under the field's name.
        o.values[cls.title] = title
        // The status is kept only when given. The value is an option id looked up by name, e.g.
        // "Doing" becomes that option's id, stored under the class's single option field.
        if (status != null) o.values[cls.options.keys.single()] = status(status)
        objects[o.id] = o
        return o
    }

    /**
     * Builds the list, project and item view models over the shared repository and shows
     * ProjectScreen. The lambdas hand back the same instances on every call. The project view
     * model is returned so a test can call it directly.
     */
    private fun showProject(p: ProjectsStore.Project, onViewDiff: (String, String, String, String, String) -> Unit = { _, _, _, _, _ -> }): ProjectViewModel {
        val list = ProjectListViewModel_Factory.newInstance(repository)
        // The project id travels through SavedStateHandle under "projectId", the same way
        // navigation would supply it.
        val vm = ProjectViewModel_Factory.newInstance(SavedStateHandle(mapOf("projectId" to p.id)), repository)
        val objectVm = ObjectDetailViewModel_Factory.newInstance(repository, server.session, server.socket)
        setContent {
            ProjectScreen(p.id, {}, {}, {}, {}, onViewDiff, onLogout = {}, onProjects = {}, listModel = list, projectModel = { vm }, objectModel = { objectVm })
        }
        return vm
    }

    @Test
    fun reopensLastViewedProject() {
        // The id is stored in advance, and no project with it exists in the store. The router only
        // has to resolve the stored value through onResolve.
        LastViewedStore.set(server.context, "projects", "p-9")
        var resolved: String? = null
        // No LocalFormat is provided here, so this path works without one.
        compose.setContent { ProjectsRouter(onResolve = { resolved = it }) }
        compose.until { resolved == "p-9" }
    }

    /** The app as started: the list first (no project viewed yet), each new project opened from it, the drawer back to it. */
    @Test
    fun appCreatesTwoProjectsAndOpensEachFromTheList() {
        // openApp returns a closeable app; use closes it even when an assertion fails.
        server.openApp("projects", "ann").use {
            // An empty list means no project has been viewed yet, so the app starts on the list.
            waitFor("No projects yet")
            listOf("Alpha", "Beta").forEach { name ->
                compose.onNodeWithContentDescription("New project").performClick()
                // The template option appearing shows that the create dialog is open.
                waitFor("Kanban board")
                compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput(name)
                compose.onNodeWithText("Create").performClick()
                // The template text disappearing shows that the dialog has closed after Create.
                compose.until { compose.onAllNodesWithText("Kanban board").fetchSemanticsNodes().isEmpty() }
                compose.onNodeWithText(name).performClick()
                val project = store.projects.values.single { it.name == name }
                // Opening a project records its fingerprint as last viewed.
                compose.until { LastViewedStore.get(server.context, "projects") == project.fingerprint }
                // The "New item" button shows that the project workspace has loaded.
                compose.until { compose.onAllNodesWithContentDescription("New item").fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithContentDescription("Projects").performClick()
                // A drawer that is still off-screen sits at a negative x, so x >= 0 means it has
                // slid in.
                compose.until { compose.onNodeWithText("Find projects").fetchSemanticsNode().positionInRoot.x >= 0f }
                // This is the drawer's entry, which takes the app back to the list.
                compose.onNodeWithText("Projects").performClick()
                compose.until { compose.onAllNodesWithContentDescription("New project").fetchSemanticsNodes().isNotEmpty() }
            }
            waitFor("Alpha")
            waitFor("Beta")
        }
    }

    @Test
    fun listsCreatesAndUnsubscribes() {
        // "ann" owns Website. Garden belongs to "bo", and "ann" only subscribes to it.
        server.stub.createProject("ann", "Website")
        val shared = server.stub.createProject("bo", "Garden").also { it.subscribers += "ann" }
        setContent { ProjectListScreen(onProjectClick = {}, onFindProjects = {}, onLogout = {}, viewModel = ProjectListViewModel_Factory.newInstance(repository)) }
        waitFor("Garden")
        compose.onNodeWithContentDescription("New project").performClick()
        waitFor("Kanban board")
        // Picks the Kanban template, which the check below expects to create a board view.
        compose.onNodeWithText("Kanban board").performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Launch")
        compose.onNodeWithText("Create").performClick()
        // Checks the store rather than the screen: the new project must be owned by "ann" and have
        // a board view.
        compose.until { store.projects.values.any { it.name == "Launch" && it.owner == "ann" && it.views.any { v -> v.viewtype == "board" } } }
        waitFor("Launch")
        // Only a project Ann doesn't own offers unsubscribing.
        compose.onAllNodesWithContentDescription("More actions")[1].performClick()
        // Opens the menu entry. The confirmation dialog then repeats the same label.
        compose.onNodeWithText("Unsubscribe").performClick()
        waitFor("Unsubscribe from project?")
        // Once the menu has closed, the dialog's confirm button is the only "Unsubscribe" node, as
        // onNodeWithText needs exactly one match.
        compose.onNodeWithText("Unsubscribe").performClick()
        // The subscription must be gone from the store before the list is expected to drop Garden.
        compose.until { "ann" !in shared.subscribers }
        compose.until { compose.onAllNodesWithText("Garden").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun findsAndSubscribes() {
        val garden = server.stub.createProject("bo", "Garden")
        var subscribed = false
        // The flag is set only through onProjectSubscribed, so waiting on it proves the screen
        // reported success.
        setContent { FindProjectsScreen(onBack = {}, onProjectSubscribed = { subscribed = true }, viewModel = FindProjectsViewModel_Factory.newInstance(repository)) }
        waitFor("Garden")
        compose.onNodeWithText("Subscribe").performClick()
        compose.until { subscribed }
        // Checks that the stub recorded the subscription as well, not only the callback.
        assertTrue("ann" in garden.subscribers)
    }

    @Test
    fun workspaceCreatesObjectOnBoard() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        p.add("Write copy", "Doing")
        showProject(p)
        waitFor("Write copy")
        compose.onNodeWithContentDescription("New item").performClick()
        compose.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Fix logo")
        compose.onNodeWithText("Create").performClick()
        // Two items means the seeded one plus the new one.
        compose.until { p.objects.size == 2 }
        waitFor("Fix logo")
        // The new item takes number 2 after the seeded item's 1, and its title is stored under the
        // class's title field.
        assertEquals("Fix logo", p.objects.values.single { it.number == 2 }.values[p.classes[0].title])
        // Viewing a project through ProjectScreen records its id as last viewed.
        assertEquals(LastViewedStore.get(server.context, "projects"), p.id)
    }

    @Test
    fun workspaceSearchesAndShowsOnlyWatched() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        // Only this item is watched by "ann", which the Watched filter relies on.
        p.add("Write copy", "To do").watchers += "ann"
        p.add("Fix logo", "Doing")
        showProject(p)
        waitFor("Fix logo")
        compose.onNodeWithContentDescription("Search").performClick()
        // While searching, the search box is the only editable field on screen.
        compose.onNode(hasSetTextAction()).performTextInput("logo")
        compose.until { compose.onAllNodesWithText("Write copy").fetchSemanticsNodes().isEmpty() }
        // Clears the search first so the Watched filter is tested alone and not combined with
        // "logo".
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.onNodeWithText("Watched").performClick()
        compose.until { compose.onAllNodesWithText("Fix logo").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Write copy").assertExists()
    }

    @Test
    fun treeMovesObjectUnderAnother() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val page = p.add("Home page")
        val copy = p.add("Write copy")
        showProject(p)
        // "List" is a view tab, which turns the board into a tree of rows.
        waitFor("List")
        compose.onNodeWithText("List").performClick()
        // "WEB-2" showing means both rows are listed, since the second item has number 2.
        waitFor("WEB-2")
        // Index 1 is the second row's menu, which belongs to "Write copy".
        compose.onAllNodesWithContentDescription("More options")[1].performClick()
        compose.onNodeWithText("Move to parent").performClick()
        // "Home page" is both a row and a choice in the parent picker. onLast takes the later node
        // in the tree, which is the picker's choice.
        compose.onAllNodesWithText("Home page").onLast().performClick()
        // The move is confirmed in the store: the item's parent becomes the page's id.
        compose.until { copy.parent == page.id }
        // A collapse control appears only once "Home page" has a child.
        compose.until { compose.onAllNodesWithContentDescription("Collapse").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Collapse").performClick()
        // Collapsing the parent hides its child row.
        compose.until { compose.onAllNodesWithText("Write copy").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun designReordersViews() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val handle = SavedStateHandle(mapOf("projectId" to p.id))
        setContent { DesignScreen(onBack = {}, viewModel = DesignViewModel_Factory.newInstance(handle, repository)) }
        // The class name "Task" showing means the design data has loaded.
        waitFor("Task")
        compose.onNodeWithText("Views").performClick()
        // Moving the first view down should leave the view named "All" at rank 1, as checked in
        // the store.
        compose.onAllNodesWithContentDescription("Move down")[0].performClick()
        compose.until { p.views.single { it.name == "All" }.rank == 1 }
        compose.onNodeWithText("Classes").performClick()
        compose.onNodeWithText("Task").performClick()
        // Opening the Status field lists its options, so "Doing" appearing confirms the field's
        // detail loaded.
        compose.onNodeWithText("Status").performClick()
        waitFor("Doing")
    }

    @Test
    fun settingsRenameAndDelete() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        var deleted = false
        val handle = SavedStateHandle(mapOf("projectId" to p.id))
        setContent { ProjectSettingsScreen(onBack = {}, onDeleted = { deleted = true }, viewModel = ProjectSettingsViewModel_Factory.newInstance(handle, repository)) }
        // The owner line showing means the settings and access list have loaded.
        waitFor("Ann: Owner")
        // The name field is found by its current text, "Website".
        compose.onNode(hasSetTextAction() and hasText("Website")).performTextReplacement("Site")
        compose.onNodeWithText("Save").performClick()
        // The rename has to reach the store before deletion is tried.
        compose.until { p.name == "Site" }
        compose.onNodeWithText("Delete project").performScrollTo().performClick()
        waitFor("Delete project?")
        compose.onNodeWithText("Delete").performClick()
        // Both the onDeleted callback and an empty store are required.
        compose.until { deleted && store.projects.isEmpty() }
    }

    @Test
    fun boardMovesCardToAnotherColumn() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val card = p.add("Write copy", "To do")
        showProject(p)
        waitFor("Write copy")
        // The card's overflow menu. With a single card there is only one such node.
        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText("Move").performClick()
        waitFor("Move to column")
        compose.onNodeWithText("Done").performClick()
        // Passes once the card's value in the status field is the "Done" option's id.
        compose.until { card.values[p.classes[0].options.keys.single()] == p.status("Done") }
    }

    /**
     * Left edge of a node in root coordinates. Equal values mean two cards sit in the same board
     * column.
     */
    private fun left(title: String) = compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun boardShowsTheSheetsEditOnceItCloses() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val card = p.add("Write copy", "To do")
        p.add("Fix logo", "Doing")
        showProject(p)
        waitFor("Write copy")
        compose.onNodeWithText("Write copy").performClick()
        // "Doing" is also a column header on the board. Requiring an enabled node inside a dialog
        // picks the choice in the item sheet.
        val doing = hasText("Doing") and isEnabled() and hasAnyAncestor(isDialog())
        compose.until { compose.onAllNodes(doing).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(doing).performClick()
        // The status change has to reach the store before the sheet is closed.
        compose.until { card.values[p.classes[0].options.keys.single()] == p.status("Doing") }
        // Invokes the node's click semantics action directly instead of injecting a touch.
        compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
        // Waits until no dialog is left, so the board below is measured only after the sheet has
        // gone.
        compose.until { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        // The edited card now shares the "Doing" column with "Fix logo", so the board has applied
        // the sheet's edit.
        compose.until { left("Write copy") == left("Fix logo") }
    }

    @Test
    fun objectSheetEditsWatchesAndDeletes() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val card = p.add("Write copy", "To do")
        // The test relies on the first class having a field named "Notes". Its id builds the
        // field's test tag.
        val notes = p.classes[0].fields.first { it.name == "Notes" }
        showProject(p)
        waitFor("Write copy")
        compose.onNodeWithText("Write copy").performClick()
        // The sheet is open (its tabs load on behind this).
        waitFor("No links")
        compose.onNodeWithTag("field:${notes.id}").performTextReplacement("Short and clear")
        // The IME action commits the edit. The store is polled for the new value below.
        compose.onNodeWithTag("field:${notes.id}").performImeAction()
        // The value is stored under the field's id.
        compose.until { card.values[notes.id] == "Short and clear" }
        // Watching is checked in the store, not just on screen.
        compose.onNodeWithContentDescription("Watch").performClick()
        compose.until { "ann" in card.watchers }
        compose.onNodeWithText("Activity").performClick()
        // A substring match, because the activity line carries more text than this phrase.
        compose.until { compose.onAllNodes(hasText("set Notes to Short and clear", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The last "More" node belongs to the sheet's own menu, which has the delete entry.
        compose.onAllNodesWithContentDescription("More").onLast().performClick()
        compose.onNodeWithText("Delete item").performClick()
        // Confirms the delete dialog. The store must then hold no items.
        compose.onNodeWithText("Delete").performClick()
        compose.until { p.objects.isEmpty() }
    }

    @Test
    fun propertiesLinkAnotherObject() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val copy = p.add("Write copy", "To do")
        val logo = p.add("Fix logo", "Doing")
        showProject(p)
        waitFor("Write copy")
        compose.onNodeWithText("Write copy").performClick()
        // The button may be below the fold of the sheet, so it is scrolled into view first.
        compose.onNodeWithText("Add link").performScrollTo().performClick()
        // Picks the link type before the target item.
        compose.onNodeWithText("Blocks").performClick()
        // "WEB-2" is "Fix logo", the second item added.
        compose.onNode(hasText("WEB-2")).performClick()
        // The link is stored as source, target and type, here the copy item blocking the logo
        // item.
        compose.until { p.links.contains(Triple(copy.id, logo.id, "blocks")) }
        waitFor("Blocks: Fix logo")
    }

    /** Two picked files of one name are sent as two, each with its own content. */
    @Test
    fun commentKeepsTwoPickedFilesOfOneName() {
        var sent = emptyList<java.io.File>()
        setContent {
            // Two temp files share one name but differ in content. The picker hands back both.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picking(tempFile("notes.txt", "one"), tempFile("notes.txt", "two"))) {
                // Only the send callback matters here. It records the files it is given.
                CommentsTab(emptyList(), "", "p1", { _, _, files -> sent = files }, { _, _ -> }, {})
            }
        }
        compose.onNodeWithContentDescription("Attach files").performClick()
        compose.onNodeWithContentDescription("Send comment").performClick()
        // Read right after the click with no wait, so this relies on the send callback running
        // synchronously.
        assertEquals(listOf("one", "two"), sent.map { it.readText() })
    }

    @Test
    fun commentsAreAddedAndReplied() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        p.add("Write copy", "To do")
        showProject(p)
        waitFor("Write copy")
        compose.onNodeWithText("Write copy").performClick()
        compose.onNodeWithText("Comments").performClick()
        waitFor("No comments yet")
        // The comment box is found by its placeholder text.
        compose.onNode(hasSetTextAction() and hasText("Write a comment")).performTextInput("Looks good")
        compose.onNodeWithContentDescription("Send comment").performClick()
        waitFor("Looks good")
        // The author comes from the session, so it must be "ann".
        assertEquals("ann", p.comments.single().author)
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun mergeRequestIsCheckedMergedClosedAndItsDiffShown() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val o = p.add("Write copy", "To do")
        // Creates branch "main" with one file. "copy" below changes that file's line.
        store.branch(p, "main", mapOf("index.html" to "<h1>Hi</h1>\n"))
        store.branch(p, "copy", mapOf("index.html" to "<h1>Hello there</h1>\n"))
        // Seeds an existing request from "copy" into "main", based on main's current head, so two
        // requests are listed.
        p.requests += ProjectsStore.Request("r-old", o.id, "Old copy", "copy", "main", p.branches.getValue("main"), "ann")
        var diff: List<String>? = null
        // Records the five values the screen passes when a diff is opened, in order.
        showProject(p, onViewDiff = { project, request, source, target, title -> diff = listOf(project, request, source, target, title) })
        waitFor("Write copy")
        compose.onNodeWithText("Write copy").performClick()
        compose.onNodeWithText("Requests").performClick()
        compose.onNodeWithText("New request").performClick()
        // "copy" showing means the branch list has loaded in the new-request form.
        waitFor("copy")
        compose.onNode(hasSetTextAction() and hasText("Request title")).performTextInput("New copy")
        compose.onAllNodesWithText("copy")[0].performClick()
        // Choosing the same branch on both sides must leave creating the request disabled.
        compose.onAllNodesWithText("copy")[1].performClick()
        compose.onNodeWithText("Create request").assertIsNotEnabled()
        // Picking "main" as the target gives two different branches and enables Create.
        compose.onAllNodesWithText("main")[1].performClick()
        compose.onNodeWithText("Create request").performClick()
        waitFor("New copy")
        // Index 1 checks one request first. The single button left is then the other request's.
        compose.onAllNodesWithText("Check merge")[1].performScrollTo().performClick()
        waitFor("Can be merged")
        compose.onNodeWithText("Check merge").performScrollTo().performClick()
        // Both requests now report that they can be merged.
        compose.until { compose.onAllNodesWithText("Can be merged").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("Merge")[1].performScrollTo().performClick()
        // After the merge, main holds the content of "copy".
        compose.until { p.branches["main"]!!["index.html"] == "<h1>Hello there</h1>\n" }
        waitFor("Merged")
        // The merge changed main, so the other request's check is gone and offered again.
        compose.onNodeWithText("Can be merged").assertDoesNotExist()
        compose.onNodeWithText("Check merge").assertExists()
        compose.onNodeWithText("Close").performClick()
        // Close acts on the older request, whose status becomes "closed" in the store.
        compose.until { p.requests[0].status == "closed" }
        // Index 1 is the new request. The callback must receive its id, its branches and its
        // title.
        compose.onAllNodesWithText("View diff")[1].performScrollTo().performClick()
        compose.until { diff != null }
        assertEquals(listOf(p.id, p.requests[1].id, "copy", "main", "New copy"), diff)
    }

    /** Through ProjectsApp: back from a request's diff, the item's sheet is still on Requests with its check. */
    @Test
    fun backFromDiffKeepsTheSheetsTabAndCheck() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val o = p.add("Write copy", "To do")
        store.branch(p, "main", mapOf("index.html" to "<h1>Hi</h1>\n"))
        store.branch(p, "copy", mapOf("index.html" to "<h1>Hello there</h1>\n"))
        p.requests += ProjectsStore.Request("r-1", o.id, "New copy", "copy", "main", p.branches.getValue("main"), "ann")
        // Storing the project as last viewed makes the app open straight into it.
        LastViewedStore.set(server.context, "projects", p.id)
        server.openApp("projects", "ann").use { app ->
            waitFor("Write copy")
            compose.onNodeWithText("Write copy").performClick()
            compose.onNodeWithText("Requests").performClick()
            waitFor("Check merge")
            compose.onNodeWithText("Check merge").performScrollTo().performClick()
            waitFor("Can be merged")
            compose.onNodeWithText("View diff").performScrollTo().performClick()
            // The diff's added line shows that the diff screen is open.
            waitFor("+<h1>Hello there</h1>")
            app.back()
            // The check result is still shown after going back, so the sheet kept both its tab and
            // its state.
            waitFor("Can be merged")
        }
    }

    @Test
    fun diffViewerShowsChangesAndKeepsStyle() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        store.branch(p, "main", mapOf("index.html" to "<h1>Hi</h1>\n"))
        store.branch(p, "copy", mapOf("index.html" to "<h1>Hello there</h1>\n"))
        // The diff viewer takes project, source, target and title from SavedStateHandle.
        val handle = SavedStateHandle(mapOf("projectId" to p.id, "source" to "copy", "target" to "main", "title" to "New copy"))
        setContent { DiffViewerScreen(onBack = {}, viewModel = DiffViewerViewModel_Factory.newInstance(handle, repository)) }
        waitFor("+<h1>Hello there</h1>")
        // Unified view shows the removed line with a "-" prefix and the added line with "+".
        compose.onNodeWithText("-<h1>Hi</h1>").assertExists()
        compose.onNodeWithText("Split").performClick()
        // The split view shows the file header.
        compose.onNodeWithText("--- a/index.html").assertExists()
        // The chosen diff style is saved on the server for "ann".
        compose.until { store.diffStyles["ann"] == "split" }
    }

    @Test
    fun listRefusesEmptyNameAndPinsShortcut() {
        val p = server.stub.createProject("ann", "Website")
        setContent { ProjectListScreen(onProjectClick = {}, onFindProjects = {}, onLogout = {}, viewModel = ProjectListViewModel_Factory.newInstance(repository)) }
        waitFor("Website")
        compose.onNodeWithContentDescription("New project").performClick()
        waitFor("Kanban board")
        // Spaces only count as an empty name, so Create stays disabled.
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("   ")
        compose.onNodeWithText("Create").assertIsNotEnabled()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithContentDescription("More actions").performClick()
        compose.onNodeWithText("Add to home screen").performClick()
        // Reads the pinned shortcuts from the Robolectric ShortcutManager. Exactly one must exist.
        val pinned = server.context.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts.single()
        assertEquals("projects", pinned.intent!!.getStringExtra("app"))
        // The shortcut's data string is built from the project's fingerprint.
        assertEquals("mochi:/${p.fingerprint}", pinned.intent!!.dataString)
    }

    @Test
    fun boardMovesCardAndReordersColumnsAsDropsDo() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val card = p.add("Write copy", "To do")
        val status = p.classes[0].options.keys.single()
        val vm = showProject(p)
        waitFor("Write copy")
        // Calls the view model as a drop would. The arguments are item, status field, target
        // option and position 1.
        vm.moveObject(card.id, status, p.status("Doing"), 1)
        compose.until { card.values[status] == p.status("Doing") }
        // Passes the new column order as option ids. The store must then rank the options in that
        // order.
        vm.reorderColumnOptions(status, listOf(p.status("Doing"), p.status("To do"), p.status("Done")))
        compose.until { p.classes[0].options.values.single().sortedBy { it.rank }.map { it.name } == listOf("Doing", "To do", "Done") }
        waitFor("Doing")
    }

    @Test
    fun commentsAreRepliedAndDeleted() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val o = p.add("Write copy", "To do")
        // Seeds a top-level comment by "bo", with an empty parent, that the reply will point to.
        p.comments += ProjectsStore.Comment("cm-1", o.id, "", "bo", "Ship it?", emptyList(), 1)
        showProject(p)
        waitFor("Write copy")
        compose.onNodeWithText("Write copy").performClick()
        compose.onNodeWithText("Comments").performClick()
        waitFor("Ship it?")
        // The sheet's menus come first, then one per comment.
        compose.onAllNodesWithContentDescription("More").onLast().performClick()
        compose.onNodeWithText("Reply").performClick()
        // The reply banner names the author, resolved from the user registered as "bo".
        waitFor("Replying to Bo")
        compose.onNode(hasSetTextAction() and hasText("Write a comment")).performTextInput("Yes")
        compose.onNodeWithContentDescription("Send comment").performClick()
        // The reply must be stored with cm-1 as its parent and "ann" as its author.
        compose.until { p.comments.any { it.parent == "cm-1" && it.body == "Yes" && it.author == "ann" } }
        waitFor("Yes")
        // The reply is now the last comment, so its menu is the last "More".
        compose.onAllNodesWithContentDescription("More").onLast().performClick()
        compose.onNodeWithText("Delete").performClick()
        // Deleting removes only the reply from the store.
        compose.until { p.comments.none { it.body == "Yes" } }
        compose.until { compose.onAllNodesWithText("Yes").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun settingsGrantAndRevokeAccess() {
        val p = server.stub.createProject("ann", "Website", "WEB")
        val handle = SavedStateHandle(mapOf("projectId" to p.id))
        setContent { ProjectSettingsScreen(onBack = {}, onDeleted = {}, viewModel = ProjectSettingsViewModel_Factory.newInstance(handle, repository)) }
        waitFor("Ann: Owner")
        // Grants by user id. The screen then lists the user by name.
        compose.onNode(hasSetTextAction() and hasText("User")).performScrollTo().performTextInput("bo")
        compose.onNodeWithText("Comment").performScrollTo().performClick()
        compose.onNodeWithText("Add").performScrollTo().performClick()
        // The access map records the granted permission level for the user id.
        compose.until { p.access["bo"] == "comment" }
        waitFor("Bo")
        compose.onNodeWithContentDescription("Revoke").performScrollTo().performClick()
        // Revoking removes the only grant, which leaves the map empty.
        compose.until { p.access.isEmpty() }
        compose.until { compose.onAllNodesWithText("Bo").fetchSemanticsNodes().isEmpty() }
    }
}
