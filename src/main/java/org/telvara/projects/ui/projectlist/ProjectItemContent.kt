/*
 * Renders one row of a lazy project list: invoke looks up the project at the given index, builds
 * two remembered actions for it, and passes them to ProjectRow.
 */
package org.telvara.projects.ui.projectlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.projects.model.Project

internal class ProjectItemContent(
    private val items: List<Project>,
    private val onProjectClick: (String) -> Unit,
    private val viewModel: ProjectListViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val project = items[index]

        // Keyed on project and callback, so recompositions reuse the same action object until
        // either changes.
        val onClick = remember(project, onProjectClick) {
            ProjectClickAction(project, onProjectClick)
        }

        val onOpenInObsidian = remember(viewModel, project) {
            UnsubscribeAction(viewModel, project)
        }

        ProjectRow(
            project,
            onClick,
            onOpenInObsidian,
        )
    }
}
