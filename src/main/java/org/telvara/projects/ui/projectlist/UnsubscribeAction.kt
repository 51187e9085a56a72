/*
 * Wraps an unsubscribe click for one project as a no-argument function that passes the project's
 * id to the view model.
 */
package org.telvara.projects.ui.projectlist

import org.telvara.projects.model.Project

internal class UnsubscribeAction(
    private val viewModel: ProjectListViewModel,
    private val project: Project,
) : (() -> Unit) {
    override fun invoke() {
        onClick()
    }

    private fun onClick() {
        viewModel.unsubscribe(project.id)
    }
}
