package org.telvara.projects.ui.find

import org.telvara.projects.model.Project

/** Per-item subscribe action bound to the view model + project identity. */
internal class FindProjectsScreenSubscribeActionSecond(
    private val viewModel: FindProjectsViewModel,
    private val project: Project,
    private val onProjectSubscribed: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Always subscribes the project captured at construction, with a fresh callback wrapper
        // per click.
        viewModel.subscribe(project, FindProjectsScreenSubscribedCallbackSecond(onProjectSubscribed))
    }
}
