/*
 * Hosts the projects app's navigation with string routes. The start destination "router" resolves
 * what to show, then replaces itself with the list and, for a non-empty id, pushes that project on
 * top, so going back from the project lands on the list. openProject pops back to the list before
 * pushing, so at most one project sits above it. openList replaces the list entry itself. Find,
 * design, settings and diff are pushed over the current screen and close with popBackStack.
 */
package org.telvara.projects.ui.router

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.telvara.projects.ui.design.DesignScreen
import org.telvara.projects.ui.find.FindProjectsScreen
import org.telvara.projects.ui.`object`.DiffViewerScreen
import org.telvara.projects.ui.project.ProjectScreen
import org.telvara.projects.ui.projectlist.ProjectListScreen
import org.telvara.projects.ui.settings.ProjectSettingsScreen

/** The projects app: the last viewed project over the list of projects, find, design, settings and a request's diff. */
@Composable
fun ProjectsApp(onOpenNotifications: () -> Unit, onLogout: () -> Unit) {
    val nav = rememberNavController()
    // popUpTo("projects") keeps the list and drops everything above it, so switching projects does
    // not stack them: list, project A, project B leaves list, B.
    val openProject: (String) -> Unit = { id -> nav.navigate("project/$id") { popUpTo("projects") } }
    // inclusive removes the old list entry as well, so a new list entry is pushed in its place
    // with nothing above it.
    val openList: () -> Unit = { nav.navigate("projects") { popUpTo("projects") { inclusive = true } } }
    NavHost(nav, startDestination = "router") {
        composable("router") {
            // The router entry is popped inclusively, so back from the list cannot return to the
            // resolving step; an empty id stops at the list.
            ProjectsRouter(onResolve = { id ->
                nav.navigate("projects") { popUpTo("router") { inclusive = true } }
                if (id.isNotEmpty()) openProject(id)
            })
        }
        composable("projects") { ProjectListScreen(onProjectClick = openProject, onFindProjects = { nav.navigate("find") }, onLogout = onLogout) }
        composable("project/{projectId}") { entry ->
            ProjectScreen(
                projectId = entry.arguments?.getString("projectId").orEmpty(),
                onSelectProject = openProject,
                onFindProjects = { nav.navigate("find") },
                onSettings = { nav.navigate("settings/$it") },
                onDesign = { nav.navigate("design/$it") },
                onViewDiff = { projectId, requestId, source, target, title ->
                    nav.navigate(
                        "diff/$projectId/$requestId?source=${Uri.encode(source)}&target=${Uri.encode(target)}&title=${Uri.encode(title)}",
                    )
                },
                onOpenNotifications = onOpenNotifications,
                onLogout = onLogout,
                onProjects = openList,
            )
        }
        composable("find") { FindProjectsScreen(onBack = { nav.popBackStack() }, onProjectSubscribed = { nav.popBackStack() }) }
        composable("design/{projectId}") { DesignScreen(onBack = { nav.popBackStack() }) }
        // ProjectSettingsViewModel reads projectId from the route arguments through its
        // SavedStateHandle, so no id is passed here. A delete leads to openList, which drops the
        // settings and project entries from the stack.
        composable("settings/{projectId}") { ProjectSettingsScreen(onBack = { nav.popBackStack() }, onDeleted = openList) }
        composable("diff/{projectId}/{requestId}?source={source}&target={target}&title={title}") {
            DiffViewerScreen(onBack = { nav.popBackStack() })
        }
    }
}
