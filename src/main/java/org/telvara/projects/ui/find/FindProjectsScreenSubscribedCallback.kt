package org.telvara.projects.ui.find

/** Subscribe success callback passed to [FindProjectsViewModel.subscribe]. */
internal class FindProjectsScreenSubscribedCallback(private val onProjectSubscribed: () -> Unit) :
    () -> Unit {
    override fun invoke() {
        // Forwards to onProjectSubscribed each time the view model invokes it.
        onProjectSubscribed()
    }
}
