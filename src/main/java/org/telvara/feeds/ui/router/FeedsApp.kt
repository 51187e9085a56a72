/*
 * Builds the feeds navigation graph. The app starts on a router destination that yields a feed id,
 * replaces itself with the feed list and pushes that feed on top, so back from a feed returns to
 * the list. Every id or text placed in a route passes through Uri.encode so characters like
 * slashes cannot split the path. Optional query arguments default to empty strings that the
 * destinations treat as absent.
 */
package org.telvara.feeds.ui.router

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import org.telvara.feeds.ui.feed.FeedScreen
import org.telvara.feeds.ui.feedlist.FeedListScreen
import org.telvara.feeds.ui.find.FindFeedsScreen
import org.telvara.feeds.ui.post.CreatePostScreen
import org.telvara.feeds.ui.post.PostSourceScreen
import org.telvara.feeds.ui.settings.FeedSettingsScreen
import org.telvara.feeds.ui.settings.SourcesScreen

/** The feeds app: the last viewed feed (all feeds at first) over the list, a post, create/edit, settings, sources, find. */
@Composable
fun FeedsApp(onOpenNotifications: () -> Unit, onLogout: () -> Unit) {
    val nav = rememberNavController()
    // popUpTo("feeds") clears whatever sits above the list first, so opening a feed from find or
    // from another feed leaves only the list beneath it.
    val openFeed: (String) -> Unit = { id -> nav.navigate("feed/${Uri.encode(id)}") { popUpTo("feeds") } }
    NavHost(nav, startDestination = "router") {
        composable("router") {
            // The router is popped inclusively so it never reappears when backing out of the list.
            FeedsRouter(onResolve = { id ->
                nav.navigate("feeds") { popUpTo("router") { inclusive = true } }
                openFeed(id)
            })
        }
        composable("feeds") {
            FeedListScreen(onNavigateToFeed = openFeed, onNavigateToFindFeeds = { nav.navigate("find") }, onLogout = onLogout)
        }
        composable("feed/{feedId}") {
            FeedScreen(
                onOpenNotifications = onOpenNotifications,
                onNavigateToCreatePost = { nav.navigate("create?feedId=${Uri.encode(it.orEmpty())}") },
                onNavigateToSources = { name, id -> nav.navigate("sources/${Uri.encode(id)}?name=${Uri.encode(name)}") },
                onNavigateToSettings = { nav.navigate("settings/${Uri.encode(it)}") },
                onNavigateToPost = { feed, post, source, comments ->
                    nav.navigate("post/${Uri.encode(feed)}/${Uri.encode(post)}?source=${Uri.encode(source.orEmpty())}&comments=$comments")
                },
                onNavigateToEditPost = { feed, post -> nav.navigate("create?feedId=${Uri.encode(feed)}&postId=${Uri.encode(post)}") },
                onNavigateToFindFeeds = { nav.navigate("find") },
                onBack = { nav.popBackStack("feeds", inclusive = false) },
                onLogout = onLogout,
            )
        }
        // A missing source is sent as an empty string and turned back into null here; comments
        // carries the Boolean as the text true or false.
        composable("post/{feedId}/{postId}?source={source}&comments={comments}", listOf(optional("source"), optional("comments"))) { entry ->
            PostSourceScreen(
                sourceUrl = entry.arguments?.getString("source")?.ifEmpty { null },
                openComments = entry.arguments?.getString("comments") == "true",
                onNavigateBack = { nav.popBackStack() },
                onEditPost = { feed, post -> nav.navigate("create?feedId=${Uri.encode(feed)}&postId=${Uri.encode(post)}") },
            )
        }
        // One destination serves new and edited posts; the view model reads feedId and postId from
        // these arguments, and the feed id passed to onSaved is ignored here.
        composable("create?feedId={feedId}&postId={postId}", listOf(optional("feedId"), optional("postId"))) {
            CreatePostScreen(onBack = { nav.popBackStack() }, onSaved = { nav.popBackStack() })
        }
        composable("settings/{feedId}") {
            // After a feed is deleted its feed screen is popped too, returning to the list.
            FeedSettingsScreen(onBack = { nav.popBackStack() }, onDeleted = { nav.popBackStack("feeds", inclusive = false) })
        }
        composable("sources/{feedId}?name={name}", listOf(optional("name"))) { entry ->
            SourcesScreen(feedName = entry.arguments?.getString("name").orEmpty(), onBack = { nav.popBackStack() })
        }
        composable("find") {
            FindFeedsScreen(onBack = { nav.popBackStack() }, onNavigateToFeed = openFeed)
        }
    }
}

private fun optional(name: String) = navArgument(name) {
    type = NavType.StringType
    defaultValue = ""
}
