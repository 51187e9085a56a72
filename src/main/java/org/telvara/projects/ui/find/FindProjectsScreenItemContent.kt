/*
 * Draws one card of the project results list: it picks the project at the given index, checks
 * whether it is the one being subscribed, and passes the card a remembered subscribe action.
 */
package org.telvara.projects.ui.find

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import org.telvara.projects.model.Project

/** Per-item card content. Reads the subscribing state to show the busy spinner. */
internal class FindProjectsScreenItemContent(
    private val items: List<Project>,
    private val viewModel: FindProjectsViewModel,
    private val onProjectSubscribed: () -> Unit,
    private val uiState: State<FindProjectsUiState>
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val project = items[index]

        val state by uiState
        // A project's identity is its fingerprint, or its id when the fingerprint is empty. Only
        // the card whose identity equals subscribingId shows the spinner.
        val isSubscribing = state.subscribingId == project.fingerprint.ifEmpty { project.id }

        // Keyed on all three inputs, so one action object is reused across recompositions until
        // any of them changes.
        val onSubscribe = remember(viewModel, project, onProjectSubscribed) {
            FindProjectsScreenSubscribeAction(
                viewModel = viewModel,
                project = project,
                onProjectSubscribed = onProjectSubscribed
            )
        }

        DiscoveredProjectCard(
            project = project,
            isSubscribing = isSubscribing,
            onSubscribe = onSubscribe
        )
    }
}
