/*
 * Hosts the forums app's navigation graph. A router entry decides once where to start. From there,
 * string routes that carry forumId and postId lead to the forum list, a forum, forum search,
 * posts, a new post, settings and moderation. Screens get their moves as callbacks, so only this
 * graph touches the back stack. The start path always puts "list" under any forum it opens, so
 * back from that forum lands on the list.
 */
package org.telvara.forums.ui.router

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.forums.ui.find.FindForumsScreen
import org.telvara.forums.ui.forum.ForumScreen
import org.telvara.forums.ui.forumlist.ForumListScreen
import org.telvara.forums.ui.moderation.ModerationScreen
import org.telvara.forums.ui.newpost.NewPostScreen
import org.telvara.forums.ui.post.PostScreen
import org.telvara.forums.ui.settings.ForumSettingsScreen

/** The forums app: reopens the last forum, else the list; then forums and posts. */
@Composable
fun ForumsApp(onLogout: () -> Unit) {
    // The controller and the started flag are remembered, so they survive recomposition of this
    // composable.
    val nav = rememberNavController()
    val ctx = LocalContext.current
    val started = remember { mutableStateOf(false) }
    NavHost(nav, startDestination = "router") {
        composable("router") {
            // ForumsRouter hands back a forum id, empty when there is none. The started flag turns
            // every call after the first into a no-op, so the routes below are pushed at most
            // once.
            ForumsRouter { id ->
                if (started.value) return@ForumsRouter
                started.value = true
                // Popping "router" inclusively removes it from the stack, so back from the list
                // cannot land on the router again.
                nav.navigate("list") { popUpTo("router") { inclusive = true } }
                // With id "42" the stack ends as list, forum/42; with an empty id it is just list.
                if (id.isNotEmpty()) nav.navigate("forum/$id")
            }
        }
        // A tap stores the forum's id as last viewed under FORUMS_FEATURE before opening the
        // forum's route.
        composable("list") {
            ForumListScreen(onForumClick = { forum ->
                LastViewedStore.set(ctx, FORUMS_FEATURE, forum.id)
                nav.navigate("forum/${forum.id}")
            }, onFindForums = { nav.navigate("find") }, onLogout = onLogout)
        }
        // Declares forumId as a string argument. The new-post, settings and moderation callbacks
        // build their routes from this same entry's forumId.
        composable("forum/{forumId}", arguments = listOf(navArgument("forumId") { type = NavType.StringType })) {
            // onBack opens the list when popBackStack reports that nothing was popped, so back
            // always has somewhere to go.
            ForumScreen(
                onPostClick = { forumId, postId -> nav.navigate("post/$forumId/$postId") },
                onFindForums = { nav.navigate("find") },
                onLogout = onLogout,
                onBack = { if (!nav.popBackStack()) nav.navigate("list") },
                onNewPost = { nav.navigate("newpost/${it.arguments?.getString("forumId")}") },
                onSettings = { nav.navigate("settings/${it.arguments?.getString("forumId")}") },
                onModeration = { nav.navigate("moderation/${it.arguments?.getString("forumId")}") },
            )
        }
        composable("find") {
            // Search, post and moderation screens only ever pop themselves.
            FindForumsScreen(onBack = { nav.popBackStack() })
        }
        composable("post/{forumId}/{postId}") {
            PostScreen(onBack = { nav.popBackStack() })
        }
        composable("newpost/{forumId}") { entry ->
            val forumId = entry.arguments?.getString("forumId").orEmpty()
            // On creation the form is popped first and the post pushed after it. Back from the new
            // post then returns to the forum rather than to the form. forumId is this entry's
            // argument, or empty when absent.
            NewPostScreen(onBack = { nav.popBackStack() }, onCreated = { postId ->
                nav.popBackStack()
                nav.navigate("post/$forumId/$postId")
            })
        }
        composable("settings/{forumId}") {
            // onGone pops everything down to and including "list", then pushes a fresh list. For
            // example, list, forum/7, settings/7 becomes just list.
            ForumSettingsScreen(onBack = { nav.popBackStack() }, onGone = { nav.navigate("list") { popUpTo("list") { inclusive = true } } })
        }
        composable("moderation/{forumId}") {
            ModerationScreen(onBack = { nav.popBackStack() })
        }
    }
}
