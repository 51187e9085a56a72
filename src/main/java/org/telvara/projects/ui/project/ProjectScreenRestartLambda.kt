/*
 * Stores a project screen call's arguments and, as a Function2 of Composer and Int, forwards them
 * all to projectScreenLambda8 with the composer and flags it receives; the stored changed and
 * changed1 travel alongside those flags.
 */
package org.telvara.projects.ui.project

import androidx.compose.runtime.Composer
import org.telvara.projects.ui.projectlist.ProjectListViewModel

/** Re-runs the project screen with the arguments it was first called with. */
class ProjectScreenRestartLambda(
    val title: String,
    val onItemClick: (String) -> Unit,
    val onBack: () -> Unit,
    val onOpenSettings: (String) -> Unit,
    val onDesign: (String) -> Unit,
    val content: Function4<Any?, Any?, Any?, Any?, Any?>,
    val onOpenNotifications: () -> Unit,
    val onOpenSearch: () -> Unit,
    val projectId: String,
    val viewModel: ProjectListViewModel,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        // Order must match projectScreenLambda8's parameters, as adjacent callbacks share types
        // and a swap would still compile.
        return projectScreenLambda8(
            title,
            onItemClick,
            onBack,
            onOpenSettings,
            onDesign,
            content,
            onOpenNotifications,
            onOpenSearch,
            projectId,
            viewModel,
            changed,
            changed1,
            composer,
            changedFlags
        )
    }

}
