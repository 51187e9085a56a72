/*
 * Exercises the forum screens (list, forum feed, find, post, settings, new post and router), each
 * built with its generated view model factory over the shared repository. Two tests instead launch
 * the whole app through openApp as one user. Every test seeds ForumsStore or the stub server
 * directly, drives the UI through Compose semantics, and polls with until or waitFor until the
 * stub's data or a callback shows the result. Navigation callbacks are replaced by local variables
 * or lists, so the tests check what the callbacks recorded rather than where a navigator went.
 * Forum access is a map from a subject key to a level; these tests use "*", "+", plain user ids
 * and "@" followed by a group id.
 */
package org.telvara.forums

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.lifecycle.SavedStateHandle
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import org.telvara.forums.ui.newpost.NewPostScreen
import org.telvara.forums.ui.newpost.NewPostViewModel_Factory
import java.io.File
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.forums.ui.router.FORUMS_FEATURE
import org.telvara.forums.ui.router.ForumsRouter
import org.telvara.stubs.addNotification
import org.telvara.stubs.notificationsOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.forums.ui.find.FindForumsScreen
import org.telvara.forums.ui.find.FindForumsViewModel_Factory
import org.telvara.forums.ui.forum.ForumScreen
import org.telvara.forums.ui.forum.ForumViewModel_Factory
import org.telvara.forums.ui.forumlist.ForumListScreen
import org.telvara.forums.ui.forumlist.ForumListViewModel_Factory
import org.telvara.forums.ui.post.PostScreen
import org.telvara.forums.ui.settings.ForumSettingsScreen
import org.telvara.forums.ui.settings.ForumSettingsViewModel_Factory
import androidx.compose.ui.test.performScrollTo
import org.telvara.forums.ui.post.PostViewModel_Factory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.stubs.ForumsStore
import org.telvara.stubs.PeopleStore
import org.telvara.stubs.people
import org.telvara.stubs.forums
import org.telvara.testing.back
import org.telvara.testing.openApp

@RunWith(RobolectricTestRunner::class)
class ForumsScreensTest : ForumsTestBase() {
    @Test
    fun listsMyForumsAndOpensOne() {
        // Ann belongs to both forums she creates. Bo's forum lists only Bo as a member, so it must
        // stay out of Ann's list.
        create("Gardening")
        create("Chess club")
        ForumsStore.Forum("f-bo", "fp-bo", "Bo's own", "bo").also { store.forums[it.id] = it; it.members += "bo" }
        var opened = ""
        setContent { ForumListScreen(onForumClick = { opened = it.name }, onFindForums = {}, onLogout = {}, viewModel = ForumListViewModel_Factory.newInstance(repository)) }
        waitFor("Chess club")
        // This check runs only after Chess club has appeared, so it tests a loaded list and not an
        // empty one.
        assertEquals(0, compose.onAllNodesWithText("Bo's own").fetchSemanticsNodes().size)
        compose.onNodeWithText("Gardening").performClick()
        until { opened == "Gardening" }
    }

    @Test
    fun browsesAForumFiltersByTagAndVotes() {
        val id = create("Gardening")
        store.addPost(id, "bo", "Roses in May", "", "flowers")
        store.addPost(id, "bo", "Potato blight", "", "vegetables")
        val vm = ForumViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to id)), repository)
        val opened = mutableListOf<String>()
        // ForumScreen takes its callbacks by position. The fifth, sixth and seventh record "new",
        // "settings" and "moderation", the same order as the three taps that follow.
        setContent { ForumScreen({ _, _ -> }, {}, {}, {}, { opened += "new" }, { opened += "settings" }, { opened += "moderation" }, vm) }
        waitFor("Roses in May")
        listOf("New post", "Settings", "Moderation").forEach { compose.onNodeWithContentDescription(it).performClick() }
        until { opened == listOf("new", "settings", "moderation") }
        // A tag chip shows the tag name followed by its post count, so "flowers (1)" filters the
        // feed down to Roses in May.
        click("flowers (1)")
        until { compose.onAllNodesWithText("Potato blight").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Vote up").performClick()
        until { store.posts.first().votes["ann"] == "up" }
        // After the up vote, the post's score of 1 is shown.
        waitFor("1")
        compose.onNodeWithContentDescription("Vote up").performClick()
        // A second tap on Vote up withdraws the vote, removing Ann's entry instead of storing a
        // neutral value.
        until { store.posts.first().votes["ann"] == null }
        click("Clear")
        waitFor("Potato blight")
        // A post added straight to the store appears only after refresh. The new "seeds (1)" chip
        // proves the reload happened.
        store.addPost(id, "bo", "Seed swap", "", "seeds")
        vm.refresh()
        waitFor("seeds (1)")
    }

    @Test
    fun createsAPublicForumRefusingAnEmptyName() {
        var opened = ""
        setContent { ForumListScreen(onForumClick = { opened = it.id }, onFindForums = {}, onLogout = {}, viewModel = ForumListViewModel_Factory.newInstance(repository)) }
        compose.onNodeWithContentDescription("Create forum").performClick()
        waitFor("New forum")
        // Create stays disabled while the name is empty, which is the refusal named in the test.
        compose.onNodeWithText("Create").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("Beekeeping")
        compose.onNodeWithText("Create").performClick()
        until { opened.isNotEmpty() }
        assertEquals("Beekeeping", store.forums[opened]?.name)
        // A forum made from this dialog gets the access map "*" to view and "+" to post, unlike
        // the "private" forums made by create.
        assertEquals(mapOf("*" to "view", "+" to "post"), store.forums[opened]?.access)
    }

    @Test
    fun readsVotesCommentsAndModeratesAPost() {
        val id = create("Gardening")
        val post = store.addPost(id, "bo", "Roses in May", "Prune them early", "flowers")
        val vm = PostViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to id, "postId" to post.id)), repository, server.session, server.socket)
        var back = false
        setContent { PostScreen(onBack = { back = true }, viewModel = vm) }
        waitFor("Roses in May")
        // "Bo" is the display name the base class gives user bo, shown as the post's author.
        waitFor("Bo")
        compose.onNodeWithContentDescription("Vote up").performClick()
        until { post.votes["ann"] == "up" }
        menu("Quote")
        // Quote fills the reply field with the body prefixed by "> " and followed by a blank line.
        // The saved body, checked below, is "> Prune them early" without the trailing newlines.
        waitFor("> Prune them early\n\n")
        compose.onNodeWithText("Send").performClick()
        until { post.comments.singleOrNull()?.body == "> Prune them early" }
        // Ann's name appears once her own comment is rendered.
        waitFor("Ann")
        menu("Pin")
        until { post.pinned }
        menu("Lock")
        until { post.locked }
        menu("Remove")
        // Remove and Restore switch the status between "removed" and the empty string.
        until { post.status == "removed" }
        menu("Restore")
        until { post.status == "" }
        menu("Report")
        compose.onNodeWithText("Spam").performClick()
        // A report is stored as a pair of reporter id and lower-case reason, so Spam becomes
        // ("ann", "spam").
        until { post.reports.singleOrNull() == ("ann" to "spam") }
        menu("Delete")
        waitFor("Delete post?")
        compose.onNodeWithText("Delete").performClick()
        // Confirming deletion calls onBack, and the store ends with no posts.
        until { back }
        assertEquals(0, store.posts.size)
    }

    @Test
    fun findsAndSubscribesBySearchRecommendationAndUrl() {
        // Makes a forum owned by bo with the given number of placeholder members m0, m1 and so on,
        // and "*" view access. Ids come from the stub's generator with "f" and "fp" prefixes, and
        // the second id is the forum's fingerprint.
        val forum = { name: String, members: Int -> ForumsStore.Forum(server.stub.newId("f"), server.stub.newId("fp"), name, "bo").also { f -> store.forums[f.id] = f; repeat(members) { f.members += "m$it" }; f.access["*"] = "view" } }
        val roses = forum("Roses", 3)
        val tulips = forum("Tulips", 1)
        val bees = forum("Bees", 0)
        // Bo's private forum is neither recommended nor found, and Ann can't subscribe to it.
        val secret = forum("Tulip secrets", 5).also { it.access.clear() }
        val vm = FindForumsViewModel_Factory.newInstance(repository)
        setContent { FindForumsScreen(onBack = {}, viewModel = vm) }
        waitFor("Recommended")
        // Waiting for Recommended and then a forum name makes sure recommendations have loaded
        // before the search starts.
        waitFor("Roses")
        compose.onNode(hasSetTextAction()).performTextInput("tul")
        compose.onNodeWithText("Search").performClick()
        // "tul" also matches Tulip secrets, but only Tulips comes back, because the secret forum's
        // access map is empty.
        until { vm.uiState.value.results.map { it.name } == listOf("Tulips") }
        compose.onNodeWithText("Tulip secrets").assertDoesNotExist()
        // Calls the repository directly. Subscribing to the private forum fails with HTTP 403,
        // raised as a Retrofit HttpException.
        assertEquals(403, (runCatching { runBlocking { repository.subscribe(secret.id) } }.exceptionOrNull() as retrofit2.HttpException).code())
        // Tulips is the only result, so the first Subscribe button belongs to it.
        compose.onAllNodesWithText("Subscribe")[0].performClick()
        until { "ann" in tulips.members }
        // Pasting a URL that ends in the fingerprint finds Bees even though "Bees" does not appear
        // in the query text.
        compose.onNode(hasSetTextAction()).performTextReplacement("https://example.org/forums/${bees.fingerprint}")
        compose.onNodeWithText("Search").performClick()
        until { vm.uiState.value.results.map { it.name } == listOf("Bees") }
        compose.onAllNodesWithText("Subscribe")[0].performClick()
        until { "ann" in bees.members }
        // Ann joined only the two forums she subscribed to, not Roses or the private forum.
        assertEquals(false, "ann" in roses.members || "ann" in secret.members)
    }

    /** Through ForumsApp: a user with no forum finds Bo's from the list, subscribes, and logs out from the list. */
    @Test
    fun emptyListFindsAForumAndLogsOut() {
        // Bo's public forum. Ann belongs to none, so the app opens on the empty list.
        val roses = ForumsStore.Forum("f-bo", "fp-bo", "Roses", "bo").also { store.forums[it.id] = it; it.members += "bo"; it.access["*"] = "view" }
        server.openApp("forums", "ann").use { app ->
            waitFor("You have no forums yet")
            compose.onNodeWithContentDescription("Find forums").performClick()
            waitFor("Roses")
            click("Subscribe")
            until { "ann" in roses.members }
            // Going back from find to the list, which now shows Roses because Ann subscribed.
            app.back()
            waitFor("Roses")
            compose.onNodeWithContentDescription("Log out").performClick()
            // The Server address field shows that logging out returned to the sign-in start.
            waitFor("Server address")
        }
    }

    /** The forum Ann last opened is not reopened for Bo after she signs out. */
    @Test
    fun lastViewedForumIsNotReopenedForTheNextAccount() {
        create("Roses")
        server.openApp("forums", "ann").use { app ->
            click("Roses")
            // Opening the forum makes it Ann's last-viewed forum.
            waitFor("No posts yet")
            app.back()
            compose.onNodeWithContentDescription("Log out").performClick()
            waitFor("Server address")
        }
        // Bo signs in on the same server (sign-out forgot it).
        server.stub.sessions["s-bo"] = "bo"
        // Signing out cleared the server address, so it is set again before Bo's app launch.
        runBlocking { server.session.setServerUrl(server.stub.url) }
        // Bo is not a member of Roses, so he must land on his empty list rather than in Ann's last
        // forum.
        server.openApp("forums", "bo").use { waitFor("You have no forums yet") }
    }

    @Test
    fun settingsRenameGrantRevokeAndDelete() {
        val id = create("Gardening")
        val vm = ForumSettingsViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to id)), repository)
        var gone = false
        setContent { ForumSettingsScreen(onBack = {}, onGone = { gone = true }, viewModel = vm) }
        // Waiting for the loaded name in view model state ensures the field holds it before it is
        // replaced.
        until { vm.uiState.value.forum.name == "Gardening" }
        compose.onNode(hasSetTextAction()).performTextReplacement("Allotments")
        compose.onNodeWithText("Save").performClick()
        until { store.forums[id]?.name == "Allotments" }
        compose.onNodeWithText("Access").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Bo")
        compose.onNodeWithText("Search").performClick()
        // The search field itself contains "Bo", so the matcher leaves out editable nodes to find
        // the result row.
        until { compose.onAllNodes(hasText("Bo") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Bo") and !hasSetTextAction()).performClick()
        compose.onNodeWithText("Grant access Bo").performClick()
        // A user grant made here is stored at the "post" level.
        until { store.forums[id]?.access?.get("bo") == "post" }
        // Each grant reloads the rules; a reload that lands during a later touch loses it.
        until { compose.onAllNodesWithContentDescription("Revoke").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("Everyone").performClick()
        // The button's label carries the chosen subject after "Grant access", so a substring match
        // is used. It is scrolled to first because it may sit below the fold.
        compose.onNodeWithText("Grant access", substring = true).performScrollTo().performClick()
        until { store.forums[id]?.access?.get("*") == "post" }
        // There are now two rules, Bo's and everyone's. The wait after the first Revoke confirms
        // that the tap removed Bo's.
        until { compose.onAllNodesWithContentDescription("Revoke").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithContentDescription("Revoke")[0].performClick()
        until { store.forums[id]?.access?.containsKey("bo") == false }
        // Returns to the General tab, where Delete forum lives.
        click("General")
        click("Delete forum")
        click("Delete")
        until { gone }
        // Deleting calls onGone and removes the forum from the store.
        assertEquals(null, store.forums[id])
    }

    @Test
    fun settingsShowARefusalToAMember() {
        // Bo owns this forum and Ann is only a member, so the server refuses her rename.
        val id = ForumsStore.Forum("f-bo", "fp-bo", "Bo's garden", "bo").also { store.forums[it.id] = it; it.members += "ann" }.id
        val vm = ForumSettingsViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to id)), repository)
        setContent { ForumSettingsScreen(onBack = {}, onGone = {}, viewModel = vm) }
        until { vm.uiState.value.forum.name == "Bo's garden" }
        compose.onNode(hasSetTextAction()).performTextReplacement("Ann's garden")
        click("Save")
        waitFor("Not allowed")
        // The refusal shows as "Not allowed", and the stored name is unchanged.
        assertEquals("Bo's garden", store.forums[id]?.name)
    }

    @Test
    fun grantsAGroupViewThatLetsItsMembersReadUntilRevoked() {
        val id = create("Gardening")
        val post = store.addPost(id, "ann", "Roses in May")
        // Group g1, owned by Ann, includes Bo with the role "user", so a grant to the group
        // reaches him.
        server.stub.people.groups["g1"] = PeopleStore.Group("g1", "ann", "Hikers", "").apply { members["bo"] = "user" }
        server.stub.sessions["s-bo"] = "bo"
        // Sends a request as Bo and returns its status code: a GET when body is null, otherwise a
        // JSON POST.
        fun asBo(path: String, body: String? = null) = runBlocking(Dispatchers.IO) {
            val request = Request.Builder().url("${server.stub.url}/forums/$id/-/$path").header("Cookie", "session=s-bo")
            OkHttpClient().newCall((if (body == null) request else request.post(body.toRequestBody("application/json".toMediaType()))).build()).execute().use { it.code }
        }
        // Before any grant, Bo cannot list the forum's posts.
        assertEquals(403, asBo("posts"))
        val vm = ForumSettingsViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to id)), repository)
        setContent { ForumSettingsScreen(onBack = {}, onGone = {}, viewModel = vm) }
        click("Access")
        click("Groups")
        click("Hikers")
        click("View")
        click("Grant access Hikers")
        // Group rules are keyed by "@" plus the group id.
        until { store.forums[id]?.access?.get("@g1") == "view" }
        assertEquals(200, asBo("posts"))
        // View access lets Bo read, but voting is still refused.
        assertEquals(403, asBo("${post.id}/-/vote", """{"vote":"up"}"""))
        until { compose.onAllNodesWithContentDescription("Revoke").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithContentDescription("Revoke").performClick()
        // Revoking the only rule empties the access map, and Bo is locked out again.
        until { store.forums[id]?.access?.isEmpty() == true }
        assertEquals(403, asBo("posts"))
    }

    @Test
    fun settingsBannerAiRssAndMembers() {
        val id = create("Gardening")
        store.forums[id]!!.members += "bo"
        val vm = ForumSettingsViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to id)), repository)
        var gone = false
        setContent { ForumSettingsScreen(onBack = {}, onGone = { gone = true }, viewModel = vm) }
        until { vm.uiState.value.forum.name == "Gardening" }
        // Two notifications for Ann: one linked into this forum's path, one into another forum.
        // Clearing must keep only the second.
        server.stub.addNotification("ann", "Reply", "forums", "/forums/$id/-/p1")
        server.stub.addNotification("ann", "Elsewhere", "forums", "/forums/f-other/-/p2")
        click("Clear this forum's notifications")
        until { server.stub.notificationsOf("ann").map { it["content"] } == listOf("Elsewhere") }
        click("Show RSS address")
        until { compose.onAllNodesWithText("/forums/$id/-/rss/", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Remembers the current RSS token so rotation can be detected.
        val first = store.forums[id]!!.rssToken
        click("New RSS address")
        until { store.forums[id]!!.rssToken != first }
        // The shown address is the stub URL, then /forums/, the id, /-/rss/ and the new token.
        waitFor("${server.stub.url}/forums/$id/-/rss/${store.forums[id]!!.rssToken}")
        click("Members")
        waitFor("Bo")
        // The member filter "an" matches Ann but not Bo.
        compose.onNode(hasSetTextAction()).performTextInput("an")
        until { compose.onAllNodesWithText("Bo").fetchSemanticsNodes().isEmpty() }
        waitFor("Ann")
        click("AI")
        click("Tag new posts")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Tag by plant")
        click("Save")
        // AI settings are saved as a map. Tag new posts becomes mode "tag", the first field fills
        // postPrompt, and commentPrompt stays empty.
        until { store.forums[id]!!.ai == mapOf("mode" to "tag", "postPrompt" to "Tag by plant", "commentPrompt" to "") }
        click("Banner")
        compose.onNode(hasSetTextAction()).performTextInput("Be kind")
        click("Save")
        until { store.forums[id]!!.banner == "Be kind" }
        click("General")
        click("Unsubscribe")
        until { gone }
        // Unsubscribing removes Ann from the members and calls onGone.
        assertEquals(false, "ann" in store.forums[id]!!.members)
    }

    @Test
    fun reopensTheLastForum() {
        // Records "f9" as the last-viewed forum for the forums feature; the router must hand
        // exactly that id to its callback.
        LastViewedStore.set(server.context, FORUMS_FEATURE, "f9")
        var resolved: String? = null
        setContent { ForumsRouter { resolved = it } }
        until { resolved == "f9" }
    }

    @Test
    fun showsBannerEmptyNotFoundAndLoadsMore() {
        val id = create("Gardening")
        store.forums[id]!!.banner = "Welcome, gardeners"
        val vm = ForumViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to id)), repository)
        // A view model for an id the stub does not have, which drives the not-found state.
        val missing = ForumViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to "f-gone")), repository)
        setContent {
            Column {
                // The missing forum's screen is boxed to 120dp so the real forum below still gets
                // space in the Column.
                Box(Modifier.height(120.dp)) { ForumScreen({ _, _ -> }, {}, {}, {}, {}, {}, {}, missing) }
                ForumScreen({ _, _ -> }, {}, {}, {}, {}, {}, {}, vm)
            }
        }
        waitFor("Forum not found")
        // The banner is HTML in a TextView, outside Compose's semantics.
        fun banner(v: View): Boolean = (v is TextView && v.text.contains("Welcome, gardeners")) ||
            (v is ViewGroup && (0 until v.childCount).any { banner(v.getChildAt(it)) })
        // Searches each resumed activity's view tree recursively for a TextView containing the
        // banner text.
        until { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).any { banner(it.window.decorView) } }
        waitFor("No posts yet")
        // The 21 new posts overflow the first page, so Load more appears. Once it runs, all 21 are
        // loaded and hasMore turns false.
        repeat(21) { store.addPost(id, "bo", "Post $it") }
        vm.refresh()
        waitFor("Post 20")
        // The list is scrolled to the Load more node first, since it lies past the first page of
        // rows.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Load more"))
        click("Load more")
        until { vm.uiState.value.posts.size == 21 && !vm.uiState.value.hasMore }
    }

    @Test
    fun drawerFindsForumsShowsAboutAndLogsOut() {
        val vm = ForumViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to create("Gardening"))), repository)
        val opened = mutableListOf<String>()
        // The second and third callbacks are the drawer's find-forums and log-out actions.
        setContent { ForumScreen({ _, _ -> }, { opened += "find" }, { opened += "logout" }, {}, {}, {}, {}, vm) }
        click("Find forums")
        click("Log out")
        until { opened == listOf("find", "logout") }
        // Opens the About dialog and checks that it can be closed.
        click("About Mochi")
        click("Close")
    }

    @Test
    fun writesANewPostWithAnAttachment() {
        val id = create("Gardening")
        val file = File(server.context.cacheDir, "roses.txt").apply { writeText("petals") }
        // Answers any launch at once with a one-item list holding the cache file's Uri, so Attach
        // files receives that file without a picker.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, listOf(Uri.fromFile(file)))
            }
        }
        val owner = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = registry
        }
        var created = ""
        val vm = NewPostViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to id)), repository)
        setContent {
            // Provides the owner through LocalActivityResultRegistryOwner, so the screen's
            // launcher registers with this registry.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) { NewPostScreen(onBack = {}, onCreated = { created = it }, viewModel = vm) }
        }
        // Post stays disabled until a title is entered.
        compose.onNodeWithText("Post").assertIsNotEnabled()
        // The first text field is the title and the second is the body.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Roses in May")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("See the photo")
        click("Attach files")
        waitFor("roses.txt")
        compose.onNodeWithText("Post").performClick()
        until { created.isNotEmpty() }
        val post = store.posts.single { it.id == created }
        assertEquals("Roses in May" to "See the photo", post.title to post.body)
        // The attachment arrives with its file name and its exact contents, "petals".
        assertEquals("roses.txt" to "petals", post.attachments.single().let { it.name to String(it.data) })
    }
}
