/*
 * Robolectric UI tests for the feeds screens, run against the stub server that ServerRule
 * provides. Each test seeds the stub's feeds store, builds the real repository and a generated
 * view-model factory over the server's HTTP client, socket and session, and renders one screen
 * inside a LocalFormat provider. The test then clicks and types by visible text or content
 * description. It polls with compose.until until the stub store, the request log or the UI shows
 * the result. signInAnn runs before every test, so every request is made as Ann. Two tests instead
 * open the whole app with openApp and move between screens with back.
 */
package org.telvara.feeds

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.feeds.di.AppModule_ProvideFeedsApiFactory
import org.telvara.feeds.di.AppModule_ProvideFeedsRetrofitFactory
import org.telvara.feeds.model.Feed
import org.telvara.feeds.repository.FeedsRepository_Factory
import org.telvara.feeds.ui.feed.FeedScreen
import org.telvara.feeds.ui.feed.FeedViewModel_Factory
import org.telvara.feeds.ui.feedlist.FeedListScreen
import org.telvara.feeds.ui.feedlist.FeedListViewModel_Factory
import org.telvara.feeds.ui.find.FindFeedsViewModel_Factory
import org.telvara.feeds.ui.post.CreatePostScreen
import org.telvara.feeds.ui.post.CreatePostViewModel_Factory
import org.telvara.feeds.ui.post.PostDetailViewModel_Factory
import org.telvara.feeds.ui.post.PostSourceScreen
import org.telvara.feeds.ui.router.FeedsRouter
import org.telvara.feeds.ui.settings.FeedSettingsScreen
import org.telvara.feeds.ui.settings.FeedSettingsViewModel_Factory
import org.telvara.feeds.ui.settings.SourcesScreen
import org.telvara.stubs.FeedsStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.feeds
import org.telvara.testing.ServerRule
import org.telvara.testing.back
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.openApp
import org.telvara.testing.until
import java.io.File

/**
 * Every test renders on a fixed 360 by 800 dp screen configuration.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FeedsScreensTest {
    /**
     * Order 0 makes the server rule the outer one: the stub server is up before the compose rule
     * starts and is torn down after it ends.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * These are getters, so each use reads the stub's current feeds store and context.
     */
    private val store get() = server.stub.feeds
    private val app get() = server.context as Application
    /**
     * Built once per test on first use, after the rules have started. The chain is Retrofit over
     * the server's okHttp, gson and session, then the feeds API, then the repository, so every
     * call reaches the stub as the saved session's user.
     */
    private val repository by lazy {
        val retrofit = AppModule_ProvideFeedsRetrofitFactory.provideFeedsRetrofit(server.okHttp, server.gson, server.session)
        FeedsRepository_Factory.newInstance(AppModule_ProvideFeedsApiFactory.provideFeedsApi(retrofit))
    }

    /** Ann is signed in; Bo and Cy are other users of the server. */
    @Before
    fun signInAnn() {
        // Registers three users by id, email and display name; "Bo" and "Cy" are the names the
        // mention and access tests later type and pick.
        listOf("ann" to "Ann", "bo" to "Bo", "cy" to "Cy").forEach { (id, name) ->
            server.stub.users[id] = StubServer.User(id, "$id@example.org", name)
        }
        // The stub maps the token s-ann to user ann, and saving the same token client-side makes
        // the session send it; saveSession is suspending, hence runBlocking.
        server.stub.sessions["s-ann"] = "ann"
        runBlocking { server.session.saveSession("s-ann") }
    }

    /**
     * Goes through the API as the app would, so the stub's store.feeds gains the feed under the
     * returned id.
     */
    private fun create(name: String): Feed = runBlocking { repository.create(name) }

    /** A feed that Bo owns, which Ann doesn't read. */
    private fun bosFeed(name: String) = FeedsStore.Feed(server.stub.newId("f"), server.stub.newId("fp"), name, "bo").also {
        it.subscribers += "bo"
        store.feeds[it.id] = it
    }

    /** A post whose first line is its RSS title, which the card shows as text. */
    private fun post(feed: Feed, title: String, sourceType: String = "", vararg tags: String) =
        store.addPost(feed.id, "ann", "$title\nMore words", sourceType, "https://example.org/${title.hashCode()}", *tags)


    /**
     * Passes once at least one node has exactly this text; it does not require the text to be
     * unique.
     */
    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The opposite of waitFor: passes once no node has this text.
     */
    private fun gone(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Every screen here reads LocalFormat, so content is always wrapped with a Format built from
     * the server's context.
     */
    private fun setContent(content: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalFormat provides Format(server.context), content = content) }

    /**
     * The five named callbacks are the ones the tests check; every other FeedScreen callback is
     * passed as a no-op in its fixed position.
     */
    private fun showFeed(
        id: String,
        onBack: () -> Unit = {},
        onSources: (String, String) -> Unit = { _, _ -> },
        onOpenNotifications: () -> Unit = {},
        onLogout: () -> Unit = {},
    ) {
        // The feed id is handed over in a SavedStateHandle under "feedId", alongside the real
        // repository, socket and session.
        val vm = FeedViewModel_Factory.newInstance(SavedStateHandle(mapOf("feedId" to id)), repository, server.socket, server.session, server.context)
        setContent {
            FeedScreen(onOpenNotifications, {}, onSources, {}, { _, _, _, _ -> }, { _, _ -> }, {}, onBack, onLogout, vm)
        }
    }

    /** A view-model owner already holding [vm], for a screen that asks hiltViewModel() for it. */
    private fun holding(vm: ViewModel) = object : ViewModelStoreOwner {
        // A fresh store per call, so each test's owner holds only its own view-model.
        override val viewModelStore = ViewModelStore()
    }.also { owner ->
        ViewModelProvider(owner, object : ViewModelProvider.Factory {
            // The cast is unchecked, because the factory returns vm for whatever class it is asked
            // for; it is only asked for vm's own class.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = vm as T
        })[vm.javaClass]
    }

    /** Clicks [text] once it shows, alone: lists and dialogs load after the click that opens them. */
    private fun click(text: String) {
        // onNodeWithText fails when the text matches no node or more than one. Waiting for exactly
        // one match lets the click follow a list or dialog that is still loading.
        compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText(text).performClick()
    }

    /**
     * The drawer is opened by the button whose content description is "Menu".
     */
    private fun openDrawer() = compose.onNodeWithContentDescription("Menu").performClick()

    /**
     * With no last-viewed feed stored, the router is expected to resolve to the all-feeds id
     * "__all__".
     */
    @Test
    fun reopensAllFeedsWhenNoneWasViewed() {
        var resolved: String? = null
        // Runs FeedsRouter directly; the test only records what onResolve receives.
        compose.setContent { FeedsRouter(onResolve = { resolved = it }) }
        compose.until { resolved == "__all__" }
    }

    @Test
    fun listsFeedsUnderAllFeedsAndCreatesOne() {
        // Alpha gets two posts and Beta one, giving three posts in all.
        val alpha = create("Alpha")
        create("Beta").also { post(it, "B1") }
        post(alpha, "A1")
        post(alpha, "A2")
        var opened: String? = null
        setContent {
            FeedListScreen({ opened = it }, {}, {}, FeedListViewModel_Factory.newInstance(repository, server.socket, server.session))
        }
        waitFor("All feeds")
        // The "3" matches Alpha's two posts plus Beta's one (A1, A2, B1) under All feeds.
        compose.onNodeWithText("3").assertExists()
        compose.onNodeWithText("Beta").assertExists()
        compose.onNodeWithContentDescription("Create feed").performClick()
        // Create stays disabled until the new feed's name field has text.
        compose.onNodeWithText("Create").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("Gamma")
        click("Create")
        compose.until { opened != null }
        // The id passed to the open callback must be the feed the stub stored under the name
        // typed.
        assertEquals("Gamma", store.feeds[opened]!!.name)
    }

    @Test
    fun listFailureOffersRetry() {
        // Closing the stub before the screen is set makes the first load fail, so the error state
        // with Retry is shown.
        server.stub.close()
        setContent { FeedListScreen({}, {}, {}, FeedListViewModel_Factory.newInstance(repository, server.socket, server.session)) }
        waitFor("Retry")
        compose.onNodeWithText("Can't reach the server. Check your connection.").assertExists()
    }

    @Test
    fun showsRssAddressAndLogsOut() {
        create("Alpha")
        var loggedOut = false
        setContent { FeedListScreen({}, {}, { loggedOut = true }, FeedListViewModel_Factory.newInstance(repository, server.socket, server.session)) }
        waitFor("Alpha")
        compose.onNodeWithContentDescription("More options").performClick()
        click("RSS of all feeds")
        // The expected RSS address is the stub's base url plus /feeds/rss with the token the stub
        // issues for Ann.
        waitFor("${server.stub.url}/feeds/rss?token=rss-ann")
        // Close dismisses the RSS dialog so that the menu can be opened again.
        click("Close")
        compose.onNodeWithContentDescription("More options").performClick()
        click("Log out")
        assertTrue(loggedOut)
    }

    @Test
    fun findsFeedsBySearchAndUrlAndSubscribes() {
        val cooking = bosFeed("Cooking")
        val gardening = bosFeed("Gardening")
        val travel = bosFeed("Travel")
        // FindFeedsViewModel is placed in a custom owner, and the owner is provided as
        // LocalViewModelStoreOwner so that the screen's view-model lookup gets this instance.
        val owner = holding(FindFeedsViewModel_Factory.newInstance(repository))
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                FeedListScreen({}, {}, {}, FeedListViewModel_Factory.newInstance(repository, server.socket, server.session))
            }
        }
        // Ann follows nothing yet, so the empty message shows and Bo's feeds are offered below it.
        waitFor("You don't follow any feeds yet")
        waitFor("Cooking")
        // onFirst takes the first Subscribe button, which the next wait expects to belong to
        // Cooking.
        compose.onAllNodesWithText("Subscribe").onFirst().performClick()
        compose.until { "ann" in cooking.subscribers }
        compose.onNode(hasSetTextAction()).performTextInput("garden")
        click("Find feeds")
        // Waiting for Travel to drop out leaves Gardening as the only result, so the next click
        // has exactly one Subscribe.
        gone("Travel")
        click("Subscribe")
        compose.until { "ann" in gardening.subscribers }
        // Replacing the query with a feed's address (base url, /feeds/, id) finds that one feed,
        // Travel, in place of the earlier search results.
        compose.onNode(hasSetTextAction()).performTextReplacement("${server.stub.url}/feeds/${travel.id}")
        click("Find feeds")
        waitFor("Travel")
        compose.onNodeWithText("Gardening").assertDoesNotExist()
    }

    @Test
    fun readsFeedRefreshedFromSocketReactsAndDeletes() {
        val alpha = create("Alpha")
        showFeed(alpha.id)
        waitFor("No posts yet")
        // The push below only reaches open sockets, so the test first waits until the screen has
        // connected one for ann.
        compose.until { server.stub.sockets["ann"].orEmpty().isNotEmpty() }
        // Added straight into the store, so the screen can only learn of it through the push that
        // follows.
        val p = post(alpha, "Breaking news")
        // A "feeds/post" message naming alpha is what the screen is expected to react to by
        // reloading the feed.
        server.stub.push("ann", mapOf("type" to "feeds/post", "data" to mapOf("feed" to alpha.id)))
        waitFor("Breaking news")
        click("👍")
        compose.until { p.reactions["ann"] == "like" }
        // The reaction chip shows its emoji followed by the count, here one like.
        waitFor("👍 1")
        compose.onNodeWithContentDescription("Post actions").performClick()
        click("Delete post")
        click("Delete")
        // Deleting through the confirm dialog must remove the post from the stub store as well as
        // from the list.
        compose.until { store.posts.isEmpty() }
        waitFor("No posts yet")
    }

    @Test
    fun missingFeedGoesBack() {
        var back = false
        // "nope" matches no feed in the store, so the screen shows its not-found state.
        showFeed("nope", onBack = { back = true })
        waitFor("Feed not found")
        click("Go back")
        assertTrue(back)
    }

    @Test
    fun sortsSearchesFiltersUnreadAndSetsDefaultSort() {
        val alpha = create("Alpha")
        // Old news gets a like from Bo and stays unread; Fresh news is then marked read for Ann
        // below.
        post(alpha, "Old news").also { it.reactions["bo"] = "like" }
        val fresh = post(alpha, "Fresh news")
        // Creates Ann's read set on first use; ConcurrentHashMap.newKeySet gives a set safe to
        // share with the stub's server thread.
        store.read.getOrPut("ann") { java.util.concurrent.ConcurrentHashMap.newKeySet() } += fresh.id
        showFeed(alpha.id)
        waitFor("Fresh news")
        compose.onNodeWithContentDescription("More options").performClick()
        // With unread-only on, the read post Fresh news drops out and Old news shows. The flag is
        // also saved as unread_only in the "mochi_feeds" shared preferences.
        click("Unread only")
        waitFor("Old news")
        assertTrue(server.context.getSharedPreferences("mochi_feeds", 0).getBoolean("unread_only", false))
        compose.onNodeWithContentDescription("More options").performClick()
        // The menu item's label gains a check mark while the filter is on; clicking it turns the
        // filter off and Fresh news returns.
        click("Unread only ✓")
        waitFor("Fresh news")
        click("Top")
        // The Top sort is checked in the stub's request log: some request must carry sort=top.
        compose.until { server.stub.requests.any { it.url.queryParameter("sort") == "top" } }
        compose.onNode(hasSetTextAction()).performTextInput("fresh")
        click("Search")
        waitFor("Fresh news")
        openDrawer()
        click("Default sort")
        // More than one node reads "Hot", so onLast picks the last one in the tree, here the
        // option in the Default sort dialog just opened.
        compose.onAllNodesWithText("Hot").onLast().performClick()
        // Setting the default sort is expected to change the feed's sort on the server, not only
        // on screen.
        compose.until { store.feeds[alpha.id]!!.sort == "hot" }
    }

    @Test
    fun mutesSourcesAndOpensSources() {
        val alpha = create("Alpha")
        post(alpha, "From rss", "rss")
        post(alpha, "Own words")
        var sources: Pair<String, String>? = null
        showFeed(alpha.id, onSources = { name, id -> sources = name to id })
        waitFor("Own words")
        compose.onNodeWithContentDescription("More options").performClick()
        // Muting a source type records that type ("rss" here) in Ann's muted types on the stub.
        click("Mute rss sources")
        compose.until { "rss" in store.mutedTypes["ann"].orEmpty() }
        compose.onNodeWithContentDescription("More options").performClick()
        click("Mute everything so far")
        // Mute everything so far sets a cutoff for Ann on the stub, and both existing posts then
        // disappear from the feed.
        compose.until { store.mutedBefore["ann"] != null }
        waitFor("No posts yet")
        compose.onNodeWithContentDescription("More options").performClick()
        click("Sources")
        // Sources must call onSources with the feed's name and id, in that order.
        assertEquals("Alpha" to alpha.id, sources)
    }

    @Test
    fun mutesEverythingSoFarInAllFeedsAndShowsLaterPosts() {
        val alpha = create("Alpha")
        post(alpha, "Older")
        post(alpha, "Newer")
        // "__all__" opens the merged view of every feed rather than a single feed.
        showFeed("__all__")
        waitFor("All feeds")
        waitFor("Newer")
        compose.onNodeWithContentDescription("More options").performClick()
        click("Mute everything so far")
        waitFor("No posts yet")
        compose.until { server.stub.sockets["ann"].orEmpty().isNotEmpty() }
        // Added after the mute, so once the push arrives this post is expected to show despite the
        // cutoff.
        post(alpha, "Later")
        server.stub.push("ann", mapOf("type" to "feeds/post", "data" to mapOf("feed" to alpha.id)))
        waitFor("Later")
    }

    @Test
    fun defaultSortRefusedInAFeedAnnDoesNotManageShowsInSnackbar() {
        val news = bosFeed("News")
        // link is passed by name, so the post skips the source type and tags.
        store.addPost(news.id, "bo", "Bo's news\nMore words", link = "https://example.org/bo")
        showFeed(news.id)
        waitFor("Bo's news")
        openDrawer()
        click("Default sort")
        compose.onAllNodesWithText("Hot").onLast().performClick()
        // Ann does not manage Bo's feed, so the server refuses the sort change and the refusal
        // shows as a snackbar.
        waitFor("Not allowed")
    }

    @Test
    fun tunesInterestsTakesSuggestionsAndTagsPost() {
        val alpha = create("Alpha")
        // The empty source type lets the tag follow as the vararg; Tagged gets "kotlin" and Cats
        // gets "cats".
        post(alpha, "Tagged", "", "kotlin")
        val cats = post(alpha, "Cats", "", "cats")
        showFeed(alpha.id)
        waitFor("Cats")
        compose.onNodeWithContentDescription("More like this").performClick()
        // More like this raises Ann's interest weight for the post's tag, cats, from nothing to 1.
        compose.until { store.interests["ann"]?.get("cats") == 1 }
        waitFor("You'll see more like this")
        openDrawer()
        click("Suggested interests")
        waitFor("Dismiss")
        // The first suggestion is expected to be kotlin, so dismissing it records kotlin in Ann's
        // dismissed set.
        compose.onAllNodesWithText("Dismiss").onFirst().performClick()
        compose.until { "kotlin" in store.dismissed["ann"].orEmpty() }
        // Adding the remaining suggestion, cats, raises its weight again, from 1 to 2.
        click("Add")
        compose.until { store.interests["ann"]?.get("cats") == 2 }
        click("Close")
        compose.onNodeWithContentDescription("Post actions").performClick()
        click("Add tag")
        // onLast picks the tag dialog's text field, not the search field that is also on screen.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("news")
        // "Add tag" is both the menu item and the dialog's button; onLast picks the button.
        compose.onAllNodesWithText("Add tag").onLast().performClick()
        // Post tags are stored as pairs whose second value is the tag text.
        compose.until { cats.tags.any { it.second == "news" } }
        waitFor("news")
    }

    @Test
    fun opensNotificationsAboutAndLogsOutFromDrawer() {
        val alpha = create("Alpha")
        var notifications = false
        var loggedOut = false
        showFeed(alpha.id, onOpenNotifications = { notifications = true }, onLogout = { loggedOut = true })
        waitFor("No posts yet")
        compose.onNodeWithContentDescription("Notifications").performClick()
        // The Notifications button calls the callback at once, with no wait.
        assertTrue(notifications)
        openDrawer()
        click("Log out")
        assertTrue(loggedOut)
        openDrawer()
        click("About")
        // About opens a dialog whose title is "About Mochi".
        waitFor("About Mochi")
    }

    /**
     * The post page's view-model gets both "feedId" and "postId", plus the Application.
     */
    private fun postVm(feed: Feed, postId: String) =
        PostDetailViewModel_Factory.newInstance(SavedStateHandle(mapOf("feedId" to feed.id, "postId" to postId)), repository, server.socket, server.session, app)

    @Test
    fun opensSourcePageWithCommentsAndCommentsWithMention() {
        val alpha = create("Alpha")
        // Making Bo a subscriber of alpha is what lets typing "@B" offer Bo as a mention.
        store.feeds[alpha.id]!!.subscribers += "bo"
        val p = post(alpha, "Story")
        // The source screen is given the post's link and true, so it shows the page's domain as
        // well as the post and its comments.
        setContent { PostSourceScreen("https://example.org/story", true, {}, { _, _ -> }, postVm(alpha, p.id)) }
        waitFor("example.org")
        waitFor("Story")
        compose.onNode(hasSetTextAction()).performTextInput("@B")
        waitFor("Bo")
        // Picking the suggestion replaces the typed "@B" with a mention of Bo.
        click("Bo")
        compose.onNode(hasSetTextAction()).performTextInput("hi")
        click("Send")
        compose.until { p.comments.isNotEmpty() }
        // The mention is stored in the comment body as the user's name in brackets after "@".
        assertEquals("@[Bo] hi", p.comments.single().body)
        waitFor("@[Bo] hi")
        compose.onNodeWithContentDescription("More actions").performClick()
        click("Open in browser")
        // Robolectric records the activity intent that Open in browser starts; it must be a VIEW
        // intent for the story's url.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/story", intent.action to intent.dataString)
    }

    @Test
    fun editsAndDeletesFromPostPage() {
        val alpha = create("Alpha")
        val p = post(alpha, "Story")
        var edited: Pair<String, String>? = null
        var back = false
        // Here the screen gets no url and false, so only the post page and its menu show.
        setContent { PostSourceScreen(null, false, { back = true }, { f, id -> edited = f to id }, postVm(alpha, p.id)) }
        waitFor("Story")
        compose.onNodeWithContentDescription("More actions").performClick()
        click("Edit post")
        // Edit post hands the feed id and post id to the edit callback.
        assertEquals(alpha.id to p.id, edited)
        compose.onNodeWithContentDescription("More actions").performClick()
        click("Delete post")
        click("Delete")
        // After the post is deleted the screen calls back, and the stub must no longer hold the
        // post.
        compose.until { back }
        assertTrue(store.posts.isEmpty())
    }

    @Test
    fun createsPostWithFilesThenEditsIt() {
        val alpha = create("Alpha")
        // Three text files, each holding its own name, are written to the cache directory and
        // turned into file Uris.
        val files = listOf("a.txt", "b.txt", "c.txt").map { name -> Uri.fromFile(File(server.context.cacheDir, name).apply { writeText(name) }) }
        val vm = CreatePostViewModel_Factory.newInstance(SavedStateHandle(mapOf("feedId" to alpha.id)), repository, app)
        // editVm is Compose state, so assigning it later makes the screen recompose with the edit
        // view-model in place of vm.
        var editVm by mutableStateOf<org.telvara.feeds.ui.post.CreatePostViewModel?>(null)
        var saved = 0
        setContent { CreatePostScreen({}, { saved++ }, editVm ?: vm) }
        compose.onNode(hasSetTextAction()).performTextInput("Hello")
        // Attachments are given to the view-model directly, not through a picker.
        vm.addAttachments(files)
        waitFor("c.txt")
        // Clicking a file's name removes it from the new post, which gone then confirms.
        click("c.txt")
        gone("c.txt")
        // With a and b left, the only Move down button swaps them, so the post keeps b then a, as
        // asserted below.
        compose.onNodeWithContentDescription("Move down").performClick()
        click("Post")
        compose.until { saved == 1 }
        val post = store.posts.single()
        assertEquals("Hello" to listOf("b.txt", "a.txt"), post.body to post.attachments.map { it.name })
        // Adding "postId" makes this view-model load the saved post for editing.
        editVm = CreatePostViewModel_Factory.newInstance(SavedStateHandle(mapOf("feedId" to alpha.id, "postId" to post.id)), repository, app)
        waitFor("a.txt")
        // With the text gone, the kept attachment alone is still a post.
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        // Each name stays on screen after a click, since b is clicked twice; the end state checked
        // below keeps b alone.
        click("b.txt")
        click("a.txt")
        click("b.txt")
        click("Post")
        compose.until { saved == 2 }
        // The edited post keeps its empty body and only b.txt.
        assertEquals("" to listOf("b.txt"), post.body to post.attachments.map { it.name })
    }

    /**
     * The feedId value is the feed id followed by "|new|".
     */
    private fun settingsVm(feed: Feed) =
        FeedSettingsViewModel_Factory.newInstance(SavedStateHandle(mapOf("feedId" to "${feed.id}|new|")), repository, server.session)

    @Test
    fun generalSettingsRenameBannerSortRssAndDelete() {
        val alpha = create("Alpha")
        var deleted = false
        setContent { FeedSettingsScreen({}, { deleted = true }, settingsVm(alpha)) }
        waitFor("Save name")
        val f = store.feeds[alpha.id]!!
        // The first text field is the feed's name and the second, filled below, is its banner.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Alpha two")
        click("Save name")
        compose.until { f.name == "Alpha two" }
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Welcome")
        click("Save banner")
        compose.until { f.banner == "Welcome" }
        click("Top")
        compose.until { f.sort == "top" }
        click("Generate RSS URL")
        // The feed's RSS address puts the feed id in the path and the token the stub issues for
        // that feed and Ann.
        waitFor("${server.stub.url}/feeds/${alpha.id}/-/rss?token=rss-${alpha.id}-ann")
        click("Delete feed")
        // "Delete" also matches more than one node; onLast is the confirm button in the dialog.
        compose.onAllNodesWithText("Delete").onLast().performClick()
        compose.until { deleted }
        assertTrue(store.feeds.isEmpty())
    }

    /** Through FeedsApp: a feed renamed in its settings shows its new name on the feed's page, then in the list. */
    @Test
    fun renamedFeedShowsItsNameOnReturn() {
        val alpha = create("Alpha")
        // With alpha stored as the last feed viewed, the app opens straight onto alpha's page.
        LastViewedStore.set(server.context, "feeds", alpha.id)
        // use closes the app handle at the end, even when a step fails.
        server.openApp("feeds", "ann").use { app ->
            waitFor("Alpha")
            compose.onNodeWithContentDescription("Settings").performClick()
            waitFor("Save name")
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Alpha two")
            click("Save name")
            compose.until { store.feeds[alpha.id]!!.name == "Alpha two" }
            // The first back leaves settings for the feed page and the second leaves that page for
            // the list; the new name must show at each stop.
            app.back()
            gone("Save name")
            waitFor("Alpha two")
            app.back()
            gone("No posts yet")
            waitFor("Alpha two")
        }
    }

    /** The texts of the TextViews under [view]: a post's body is one, outside the semantics tree. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Through FeedsApp: each post added shows first, and a deleted one gives way to the post left. */
    @Test
    fun feedShowsNewPostsAndThePostLeftAfterADelete() {
        // The app opens on this empty feed, and two posts are then created through its own Create
        // post form.
        val alpha = create("Alpha")
        LastViewedStore.set(server.context, "feeds", alpha.id)
        server.openApp("feeds", "ann").use { app ->
            val shown = { var t = emptyList<String>(); app.onActivity { t = texts(it.window.decorView) }; t }
            waitFor("No posts yet")
            for (text in listOf("Beans climbing", "Tomatoes ripe")) {
                compose.onNodeWithContentDescription("Create post").performClick()
                compose.onNode(hasSetTextAction()).performTextInput(text)
                click("Post")
                // A post body is a TextView outside the semantics tree, so the wait reads the
                // window's TextViews until they hold only the text just posted.
                compose.until { shown() == listOf(text) }
            }
            compose.onNodeWithContentDescription("Post actions").performClick()
            click("Delete post")
            click("Delete")
            // Deleting the newer post leaves the window showing only the older one.
            compose.until { shown() == listOf("Beans climbing") }
        }
    }

    @Test
    fun accessMembersAndAiSettings() {
        val alpha = create("Alpha")
        val f = store.feeds[alpha.id]!!
        // Bo is added as a subscriber for the Members tab, and Ann gets one group for the Groups
        // picker.
        f.subscribers += "bo"
        store.groups["ann"] = listOf("g1" to "Friends")
        setContent { FeedSettingsScreen({}, {}, settingsVm(alpha)) }
        waitFor("Save name")
        click("Access")
        click("Add")
        compose.onNode(hasSetTextAction()).performTextInput("Cy")
        // Typing "Cy" puts that text in the field, so its suggestion is the second match; onLast
        // picks the suggestion.
        compose.until { compose.onAllNodesWithText("Cy").fetchSemanticsNodes().size >= 2 }
        compose.onAllNodesWithText("Cy").onLast().performClick()
        compose.onAllNodesWithText("Add").onLast().performClick()
        // A person added here gets view access, stored under their user id.
        compose.until { f.access["cy"] == "view" }
        click("Add")
        click("Groups")
        click("Friends")
        compose.onAllNodesWithText("Add").onLast().performClick()
        // A group's access entry is keyed by its id with an "@" prefix.
        compose.until { f.access["@g1"] == "view" }
        waitFor("Friends")
        // Cy's entry is listed first, so revoking the first leaves only the group.
        compose.onAllNodesWithContentDescription("Revoke").onFirst().performClick()
        compose.until { f.access.keys == setOf("@g1") }
        click("Members")
        waitFor("Bo")
        // The last Remove button is expected to be Bo's, taking Bo out of the subscribers.
        compose.onAllNodesWithContentDescription("Remove").onLast().performClick()
        compose.until { "bo" !in f.subscribers }
        click("AI")
        click("Claude")
        compose.until { f.aiAccount == "Claude" }
        click("Tag posts")
        compose.until { f.aiMode == "tag" }
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Be brief")
        compose.onAllNodesWithText("Save").onFirst().performClick()
        // The prompt typed in the first field is saved under the key "new".
        compose.until { f.prompts["new"] == "Be brief" }
    }

    @Test
    fun sourcesAddWithSuggestedCredibilityEditAndRemove() {
        val alpha = create("Alpha")
        val f = store.feeds[alpha.id]!!
        // The sources view-model gets the plain feed id, without the "|new|" suffix.
        setContent { SourcesScreen("Alpha", {}, FeedSettingsViewModel_Factory.newInstance(SavedStateHandle(mapOf("feedId" to alpha.id)), repository, server.session)) }
        waitFor("No sources yet")
        compose.onNode(hasSetTextAction()).performTextInput("https://news.example.org/rss")
        click("Add source")
        // After a source is added, the stub suggests a credibility of 70, and the screen offers it
        // before applying.
        waitFor("The suggested credibility for this source is 70.")
        click("Use it")
        // Use it stores that value on the new source, which must be the feed's only source.
        compose.until { f.sources.singleOrNull()?.credibility == 70 }
        compose.onNodeWithContentDescription("Edit source").performClick()
        // In the edit form the second text field is the source's name.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("News")
        click("Save")
        compose.until { f.sources.single().name == "News" }
        waitFor("News")
        compose.onNodeWithContentDescription("Remove source").performClick()
        compose.until { f.sources.isEmpty() }
    }
}
