/*
 * Supplies the top bar's trailing actions: a more-actions icon that opens a dropdown whose
 * contents come from OverflowMenuContent. Open state lives in the shared showOverflowMenu flag,
 * which the icon sets and a dismiss request clears, and the menu reads it on each recomposition.
 * Every other constructor value is handed unchanged to the menu content, which also receives the
 * flag.
 */
package org.telvara.feeds.ui.post

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.telvara.feeds.model.Permissions

class PostSourceTopBarActions(
    private val showOverflowMenu: MutableState<Boolean>,
    private val context: Context,
    private val sourceUrl: String,
    private val onEditPost: (feedId: String, postId: String) -> Unit,
    private val viewModel: PostDetailViewModel,
    private val permissions: State<Permissions>,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The Box gives the dropdown an anchor, so the menu opens at the icon's position.
        Box {
            IconButton(onClick = { showOverflowMenu.value = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = "More actions")
            }
            DropdownMenu(
                expanded = showOverflowMenu.value,
                onDismissRequest = { showOverflowMenu.value = false },
            ) {
                OverflowMenuContent(
                    context = context,
                    sourceUrl = sourceUrl,
                    onEditPost = onEditPost,
                    viewModel = viewModel,
                    showOverflowMenu = showOverflowMenu,
                    permissions = permissions,
                    showDeleteDialog = showDeleteDialog,
                )
            }
        }
    }
}
