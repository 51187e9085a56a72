/*
 * Renders a Delete text button that asks the view model to delete the target post by its id and
 * then clears the shared pending-delete state.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import org.telvara.feeds.model.Post

/**
 * Confirm button that deletes [target] and clears the pending delete.
 */
internal class DeleteConfirmButton(
    private val viewModel: FeedViewModel,
    private val target: Post,
    private val pendingDelete: MutableState<Post?>,
) {
    @Composable
    operator fun invoke() {
        // Rebuilt when the view model or target changes, but pendingDelete is not a key, so the
        // first one captured is kept.
        val onClick = remember(viewModel, target) {
            {
                viewModel.deletePost(target.id)
                pendingDelete.value = null
            }
        }
        TextButton(
            onClick = onClick,
            content = { Text("Delete") },
        )
    }
}
