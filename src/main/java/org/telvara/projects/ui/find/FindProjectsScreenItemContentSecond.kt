/*
 * Builds a single card of the project list for a given index, marks it busy when its identity
 * matches the subscribing id in the UI state, and wires a cached subscribe action into the card.
 */
package org.telvara.projects.ui.find

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import org.telvara.projects.model.Project

/** Per-item card content. Reads the subscribing state to show the busy spinner. */
internal class FindProjectsScreenItemContentSecond(
    private val items: List<Project>,
    private val viewModel: FindProjectsViewModel,
    private val onProjectSubscribed: () -> Unit,
    private val uiState: State<FindProjectsUiState>
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws if index is outside items.
        val project = items[index]

        val state by uiState
        // The fingerprint identifies the project unless it is empty, in which case the id is
        // compared with subscribingId instead.
        val isSubscribing = state.subscribingId == project.fingerprint.ifEmpty { project.id }

        // Remembered against the view model, project and callback, so recomposing the card reuses
        // the action until one of those changes.
        val onSubscribe = remember(viewModel, project, onProjectSubscribed) {
            FindProjectsScreenSubscribeActionSecond(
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
