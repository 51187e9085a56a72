/*
 * Base for the wiki screen tests: it runs the stub server around the compose rule, signs a user in
 * before each test, and builds a real repository over the stub's HTTP endpoints. Tests create
 * wikis straight in the stub store with wiki, and put a screen on the test route with show or
 * showPage. They then watch the store and the current route through location, until and waitFor.
 */
package org.telvara.wikis

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.stubs.StubServer
import org.telvara.stubs.WikisStore
import org.telvara.stubs.wikis
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until
import org.telvara.wikis.di.AppModule_ProvideWikisApiFactory
import org.telvara.wikis.di.AppModule_ProvideWikisRetrofitFactory
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.repository.WikisRepository
import org.telvara.wikis.repository.WikisRepository_Factory
import org.telvara.wikis.ui.components.LocalWikiContext
import org.telvara.wikis.ui.components.TagManagerViewModel
import org.telvara.wikis.ui.components.TagManagerViewModel_Factory
import org.telvara.wikis.ui.components.WikiContextValue
import org.telvara.wikis.ui.page.PageViewModel_Factory
import org.telvara.wikis.ui.page.PageViewScreen

/**
 * A screen of the wikis app in a NavHost whose other routes are plain markers, so a test sees where
 * the screen navigates; Ann is signed in, and the nested view models come from their factories.
 */
@RunWith(RobolectricTestRunner::class)
abstract class WikisScreenTest {
    /**
     * Order 0 makes the server rule the outer one, so the stub is up before content is set and
     * stays up until the compose rule has finished.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    protected val store: WikisStore get() = server.stub.wikis
    /**
     * Lazy, so it is built after the server rule has started. It goes through the app's own
     * Retrofit factory, with the server's client and session store.
     */
    protected val repository: WikisRepository by lazy {
        val retrofit = AppModule_ProvideWikisRetrofitFactory.provideWikisRetrofit(server.okHttp, server.session)
        WikisRepository_Factory.newInstance(AppModule_ProvideWikisApiFactory.provideWikisApi(retrofit))
    }
    /**
     * Assigned each time show composes content, and read by location and by tests afterwards.
     */
    protected lateinit var nav: NavHostController

    @Before
    fun signInAnn() {
        // Both users exist on the stub, but only s-ann is a session and it is the one saved
        // locally, so repository requests carry ann's session.
        listOf("ann" to "Ann", "bo" to "Bo").forEach { (id, name) -> server.stub.users[id] = StubServer.User(id, "$id@example.org", name) }
        server.stub.sessions["s-ann"] = "ann"
        runBlocking { server.session.saveSession("s-ann") }
    }

    /** A wiki with [role] for Ann and a page per slug (title = slug, given content). */
    protected fun wiki(name: String = "Guide", role: String = "owner", vararg pages: Pair<String, String>): WikisStore.Wiki {
        // Ids come from the stub's generator with prefixes w and fp. bo is always added as owner
        // alongside ann's given role.
        val w = WikisStore.Wiki(server.stub.newId("w"), server.stub.newId("fp"), name)
        w.members["bo"] = "owner"
        w.members["ann"] = role
        store.wikis[w.id] = w
        // Each page is saved by bo, titled by upper-casing the slug's first letter; for example,
        // home becomes Home.
        pages.forEach { (slug, content) -> store.save(w, slug, slug.replaceFirstChar { it.uppercase() }, content, "bo") }
        return w
    }

    /**
     * Builds the SavedStateHandle a view model factory reads its route arguments from, such as
     * handle("wikiId" to id).
     */
    protected fun handle(vararg args: Pair<String, Any>) = SavedStateHandle(mapOf(*args))

    // Not a HasDefaultViewModelProviderFactory, so hiltViewModel() takes the view model already in the store.
    private val owner by lazy {
        // Pre-seeds a tag manager view model, so nested composables asking for one get this
        // instance backed by the test repository.
        object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore().apply {
                put("androidx.lifecycle.ViewModelProvider.DefaultKey:${TagManagerViewModel::class.java.canonicalName}", TagManagerViewModel_Factory.newInstance(SavedStateHandle(), repository))
            }
        }
    }

    /** Shows [screen] inside [wiki]'s context (if given), with every WikisApp route as a marker. */
    protected fun show(wiki: WikisStore.Wiki? = null, screen: @Composable (NavHostController) -> Unit) {
        // The wiki context is fetched once, blocking, before composition. With no wiki it stays
        // null, and the screen sees a null LocalWikiContext.
        val context = wiki?.let {
            val info = runBlocking { repository.getInfo(it.id) }
            WikiContextValue(it.id, info.wiki!!, info.permissions, server.stub.url)
        }
        compose.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(
                LocalFormat provides Format(server.context),
                LocalViewModelStoreOwner provides owner,
                LocalWikiContext provides context,
            ) {
                NavHost(nav, startDestination = "test") {
                    // The owner is provided again inside the destination because NavHost gives
                    // each back stack entry its own view model store owner.
                    composable("test") { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { screen(nav) } }
                    // Every other route shows only its filled-in location, so a test finds where
                    // it landed by that text or by location().
                    ROUTES.forEach { route -> composable(route) { Text("at ${location()}") } }
                }
            }
        }
    }

    protected fun showPage(w: WikisStore.Wiki, slug: String) =
        show { PageViewScreen(it, PageViewModel_Factory.newInstance(handle("wikiId" to w.id, "slug" to slug), repository, server.session)) }

    protected fun menu(item: String) {
        compose.onNodeWithContentDescription("Page actions").performClick()
        compose.onNodeWithText(item).performScrollTo().performClick()
    }

    /** Clicks the one button so labelled once the menu item of that name has gone. */
    protected fun clickButton(label: String) {
        // While the menu closes, its item and the button can both match the label, so this waits
        // until exactly one clickable node remains.
        until { compose.onAllNodes(hasText(label) and hasClickAction()).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasText(label) and hasClickAction()).performClick()
    }

    /** The current route with its arguments filled in. */
    protected fun location(): String {
        // With no current entry the result is the empty string.
        val entry = nav.currentBackStackEntry ?: return ""
        // Each {name} in the route pattern is replaced by that argument's string value, or by
        // nothing when it is missing; for example, x/{id} with id w1 gives x/w1.
        return Regex("""\{(\w+)\}""").replace(entry.destination.route.orEmpty()) { entry.arguments?.getString(it.groupValues[1]).orEmpty() }
    }

    protected fun until(condition: () -> Boolean) = compose.until(condition)

    /**
     * Matches by substring, so part of a longer text, such as "can't contain" in an error message,
     * is enough.
     */
    protected fun waitFor(text: String) = until { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    companion object {
        /**
         * Every WikisApp route except the test route becomes a marker destination in show.
         */
        val ROUTES = with(WikisApp) {
            listOf(LIST, FIND, JOIN, HOME, NEW_PAGE, PAGE, EDIT, HISTORY, DELETE, COMMENTS, ATTACHMENTS, REVISION, REVERT, SEARCH, TAGS, TAG_PAGES, CHANGES, SETTINGS, REDIRECTS)
        }
    }
}
