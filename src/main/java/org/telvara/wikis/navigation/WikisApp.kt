/*
 * Defines the route templates of the wikis app and the functions that fill them in, then registers
 * one NavHost destination per template. The list, find and join screens sit directly in the graph.
 * Every other destination goes through wikiScreen, which reads the wikiId argument and wraps the
 * screen in WikiScope. WikiScope loads the wiki's info and permissions through a Hilt entry point
 * and provides them through LocalWikiContext, so screens read the wiki from that local rather than
 * loading it themselves.
 */
package org.telvara.wikis.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import dagger.hilt.android.EntryPointAccessors
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.ui.attachments.AttachmentsScreen
import org.telvara.wikis.ui.comments.CommentsScreen
import org.telvara.wikis.ui.changes.ChangesScreen
import org.telvara.wikis.ui.components.LocalWikiContext
import org.telvara.wikis.ui.components.WikiContextValue
import org.telvara.wikis.ui.dialog.RenamePageEntryPoint
import org.telvara.wikis.ui.editor.PageEditorScreen
import org.telvara.wikis.ui.find.FindWikisScreen
import org.telvara.wikis.ui.history.PageHistoryScreen
import org.telvara.wikis.ui.history.RevisionScreen
import org.telvara.wikis.ui.join.JoinWikiScreen
import org.telvara.wikis.ui.list.WikiListScreen
import org.telvara.wikis.ui.page.PageDeleteScreen
import org.telvara.wikis.ui.page.PageRevertScreen
import org.telvara.wikis.ui.page.PageViewScreen
import org.telvara.wikis.ui.page.WikiHomeScreen
import org.telvara.wikis.ui.redirects.RedirectsScreen
import org.telvara.wikis.ui.tags.TagPagesScreen
import org.telvara.wikis.ui.tags.TagsListScreen
import org.telvara.wikis.ui.search.SearchScreen
import org.telvara.wikis.ui.settings.WikiSettingsScreen

/** The wikis app's routes; a slug may hold slashes, so builders encode it. */
object WikisApp {
    const val LIST = "wikis"
    const val FIND = "wikis/find"
    const val JOIN = "wikis/join"
    const val HOME = "wikis/{wikiId}"
    const val NEW_PAGE = "wikis/{wikiId}/new"
    /**
     * {slug} is a single path segment, so a slug such as "guide/setup" must arrive here encoded as
     * "guide%2Fsetup"; pageView does that, and every page route below extends this template, so
     * they all share the same two arguments.
     */
    const val PAGE = "wikis/{wikiId}/page/{slug}"
    const val EDIT = "$PAGE/edit"
    const val HISTORY = "$PAGE/history"
    const val DELETE = "$PAGE/delete"
    const val COMMENTS = "$PAGE/comments"
    const val ATTACHMENTS = "$PAGE/attachments"
    /**
     * {version} gets no navArgument declaration in the graph, so it reaches the back stack entry
     * as a string argument and has to be parsed to a number by the screen that reads it.
     */
    const val REVISION = "$PAGE/revision/{version}"
    const val REVERT = "$PAGE/revert/{version}"
    const val SEARCH = "wikis/{wikiId}/search"
    const val TAGS = "wikis/{wikiId}/tags"
    const val TAG_PAGES = "wikis/{wikiId}/tags/{tag}"
    const val CHANGES = "wikis/{wikiId}/changes"
    const val SETTINGS = "wikis/{wikiId}/settings?tab={tab}"
    const val REDIRECTS = "wikis/{wikiId}/redirects"

    /**
     * The id is inserted as given, without the encoding that slugs and tags get, so an id or
     * fingerprint containing a slash would split into extra segments and match no route.
     */
    fun wikiHome(idOrFingerprint: String) = "wikis/$idOrFingerprint"
    fun newPage(wikiId: String) = "wikis/$wikiId/new"
    /**
     * Uri.encode escapes slashes and other reserved characters; for example, slug "a/b c" becomes
     * "a%2Fb%20c", which keeps it inside the {slug} segment.
     */
    fun pageView(wikiId: String, slug: String) = "wikis/$wikiId/page/${Uri.encode(slug)}"
    /**
     * Each page action appends a fixed suffix to the encoded page route, mirroring how the EDIT to
     * REVERT templates extend PAGE; a suffix must match in both places or navigation finds no
     * destination.
     */
    fun pageEdit(wikiId: String, slug: String) = pageView(wikiId, slug) + "/edit"
    fun pageHistory(wikiId: String, slug: String) = pageView(wikiId, slug) + "/history"
    fun pageDelete(wikiId: String, slug: String) = pageView(wikiId, slug) + "/delete"
    fun comments(wikiId: String, slug: String) = pageView(wikiId, slug) + "/comments"
    fun attachments(wikiId: String, slug: String) = pageView(wikiId, slug) + "/attachments"
    /**
     * version is written as its decimal digits; for example, 3 gives ".../revision/3".
     */
    fun pageRevision(wikiId: String, slug: String, version: Int) = pageView(wikiId, slug) + "/revision/$version"
    fun pageRevert(wikiId: String, slug: String, version: Int) = pageView(wikiId, slug) + "/revert/$version"
    fun search(wikiId: String) = "wikis/$wikiId/search"
    fun tags(wikiId: String) = "wikis/$wikiId/tags"
    /**
     * Tags are encoded the same way as slugs, so a tag holding a slash stays within the {tag}
     * segment.
     */
    fun tagPages(wikiId: String, tag: String) = "wikis/$wikiId/tags/${Uri.encode(tag)}"
    fun changes(wikiId: String) = "wikis/$wikiId/changes"
    /**
     * Leaves out the ?tab= query, so the settings screen receives a null tab.
     */
    fun settings(wikiId: String) = "wikis/$wikiId/settings"
    fun redirects(wikiId: String) = "wikis/$wikiId/redirects"
}

/** The wikis app: the list, finding and joining wikis, and each wiki's screens inside its [WikiScope]. */
@Composable
fun WikisApp(navController: NavHostController = rememberNavController()) {
    // LIST is the start destination, so it sits at the bottom of the back stack.
    NavHost(navController, startDestination = WikisApp.LIST) {
        composable(WikisApp.LIST) { WikiListScreen(navController) }
        composable(WikisApp.FIND) { FindWikisScreen(navController) }
        composable(WikisApp.JOIN) { JoinWikiScreen(navController) }
        // Each wikiScreen destination composes its own WikiScope, so moving between two screens of
        // the same wiki loads the wiki's info again for the new entry.
        wikiScreen(WikisApp.HOME) { WikiHomeScreen(navController) }
        // NEW_PAGE and EDIT share PageEditorScreen; only EDIT's route carries a slug argument.
        wikiScreen(WikisApp.NEW_PAGE) { PageEditorScreen(navController) }
        wikiScreen(WikisApp.PAGE) { PageViewScreen(navController) }
        wikiScreen(WikisApp.EDIT) { PageEditorScreen(navController) }
        wikiScreen(WikisApp.HISTORY) { PageHistoryScreen(navController) }
        wikiScreen(WikisApp.DELETE) { PageDeleteScreen(navController) }
        wikiScreen(WikisApp.REVISION) { RevisionScreen(navController) }
        wikiScreen(WikisApp.REVERT) { PageRevertScreen(navController) }
        wikiScreen(WikisApp.COMMENTS) { CommentsScreen(navController) }
        wikiScreen(WikisApp.ATTACHMENTS) { AttachmentsScreen(navController) }
        wikiScreen(WikisApp.TAGS) { TagsListScreen(navController) }
        wikiScreen(WikisApp.TAG_PAGES) { TagPagesScreen(navController) }
        wikiScreen(WikisApp.REDIRECTS) { RedirectsScreen(navController) }
        // tab is declared nullable, which lets the route built by settings(wikiId), with no query
        // at all, still match this destination.
        wikiScreen(WikisApp.SETTINGS, listOf(navArgument("tab") { type = NavType.StringType; nullable = true })) { WikiSettingsScreen(navController) }
        wikiScreen(WikisApp.CHANGES) { ChangesScreen(navController) }
        wikiScreen(WikisApp.SEARCH) { SearchScreen(navController) }
    }
}

private fun NavGraphBuilder.wikiScreen(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    content: @Composable (NavBackStackEntry) -> Unit,
) {
    // A missing wikiId argument becomes an empty id instead of a crash, and the screen is composed
    // only inside the scope, so LocalWikiContext is always set for it.
    composable(route, arguments) { entry -> WikiScope(entry.arguments?.getString("wikiId").orEmpty()) { content(entry) } }
}

/** Provides [LocalWikiContext] for a wiki's screens: a bare wiki at once, its info and permissions once loaded. */
@Composable
fun WikiScope(wikiId: String, content: @Composable () -> Unit) {
    // The application context keys the remember, so the entry point lookup is repeated only if
    // that context object changes.
    val app = LocalContext.current.applicationContext
    val entry = remember(app) { EntryPointAccessors.fromApplication(app, RenamePageEntryPoint::class.java) }
    // The server URL is read once, when the entry point is first remembered, and is not read again
    // on later recompositions; a missing URL becomes an empty string.
    val serverUrl = remember(entry) { entry.sessionManager().serverUrlNow().orEmpty() }
    // The bare value holds this wiki's id with an otherwise default WikiInfo and default
    // permissions. Screens see it until the load ends, and again after a failed load.
    val bare = WikiContextValue(wikiId, WikiInfo(id = wikiId), org.telvara.wikis.model.WikiPermissions(), serverUrl)
    // produceState is keyed on wikiId, so the load starts when the scope is first composed and
    // runs again only for a different id.
    val value by produceState(bare, wikiId) {
        value = try {
            val info = entry.wikisRepository().getInfo(wikiId)
            // The reply's wiki may be null; in that case a bare WikiInfo stands in for it, while
            // the permissions still come from the reply.
            WikiContextValue(wikiId, info.wiki ?: WikiInfo(id = wikiId), info.permissions, serverUrl)
        } catch (e: Exception) {
            // Any failure leaves the screens with the bare value and default permissions, and no
            // error is shown from here.
            bare
        }
    }
    CompositionLocalProvider(LocalWikiContext provides value, content = content)
}
