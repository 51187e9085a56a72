/*
 * Renders a Delete text button that first clears the shared delete-dialog flag, then asks the view
 * model to delete the post.
 */
package org.telvara.feeds.ui.post

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PostDeleteButton(
    private val viewModel: PostDetailViewModel,
    private val onNavigateBack: () -> Unit,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            showDeleteDialog.value = false
            viewModel.deletePost { onNavigateBack() }
        }) { Text("Delete") }
    }
}
