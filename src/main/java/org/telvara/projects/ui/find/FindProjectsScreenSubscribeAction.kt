package org.telvara.projects.ui.find

import org.telvara.projects.model.Project

/** Per-item subscribe action bound to the view model + project identity. */
internal class FindProjectsScreenSubscribeAction(
    private val viewModel: FindProjectsViewModel,
    private val project: Project,
    private val onProjectSubscribed: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The project is fixed when the action is built, and each click wraps the callback anew.
        viewModel.subscribe(project, FindProjectsScreenSubscribedCallback(onProjectSubscribed))
    }
}
