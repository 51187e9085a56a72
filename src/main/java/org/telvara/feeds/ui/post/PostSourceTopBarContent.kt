/*
 * Builds the post source screen's top app bar with the URL host as title, a back button and the
 * overflow actions. It keeps no state of its own: the overflow flag, context, source URL, edit
 * callback, view model, permissions and delete-dialog flag all pass straight into a new
 * PostSourceTopBarActions created on each recomposition.
 */
package org.telvara.feeds.ui.post

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.telvara.feeds.model.Permissions

class PostSourceTopBarContent(
    private val urlHost: String,
    private val onNavigateBack: () -> Unit,
    private val showOverflowMenu: MutableState<Boolean>,
    private val context: Context,
    private val sourceUrl: String,
    private val onEditPost: (feedId: String, postId: String) -> Unit,
    private val viewModel: PostDetailViewModel,
    private val permissions: State<Permissions>,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { UrlHostText(urlHost) },
            navigationIcon = { NavigateBackButton(onNavigateBack) },
            actions = {
                with(PostSourceTopBarActions(
                    showOverflowMenu = showOverflowMenu,
                    context = context,
                    sourceUrl = sourceUrl,
                    onEditPost = onEditPost,
                    viewModel = viewModel,
                    permissions = permissions,
                    showDeleteDialog = showDeleteDialog,
                )) { invoke() }
            },
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
        )
    }
}
