/*
 * Adds a post's overflow dropdown entries to a column. One entry opens the source URL in an
 * outside viewer. When the permissions state allows managing, there are also entries to edit and
 * delete the post. Each entry first closes the menu by clearing the shared flag. Delete only sets
 * the dialog flag and removes nothing itself.
 */
package org.telvara.feeds.ui.post

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import org.telvara.feeds.R
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.telvara.feeds.model.Permissions

@Composable
internal fun ColumnScope.OverflowMenuContent(
    context: Context,
    sourceUrl: String,
    onEditPost: (String, String) -> Unit,
    viewModel: PostDetailViewModel,
    showOverflowMenu: MutableState<Boolean>,
    permissions: State<Permissions>,
    showDeleteDialog: MutableState<Boolean>,
) {
  DropdownMenuItem(text = { Text(stringResource(R.string.feeds_open_in_browser)) }, onClick = {
    showOverflowMenu.value = false
    try {
      // An ACTION_VIEW intent lets the system choose a handler for the URL. If no activity can
      // take it, startActivity throws, and the catch discards the error with the menu already
      // closed.
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl))
      context.startActivity(intent)
    } catch (_: Exception) {
      // Failures to open the source URL are ignored.
    }
  }, leadingIcon = { Icon(Icons.Default.OpenInBrowser, null) })
  // Because permissions.value is read during composition, the edit and delete entries appear or
  // disappear when that state changes.
  if (permissions.value.manage) {
    // Edit passes the view model's feed id first and its post id second.
    DropdownMenuItem(text = { Text(stringResource(R.string.feeds_edit_post)) }, onClick = {
      showOverflowMenu.value = false
      onEditPost(viewModel.feedId, viewModel.postId)
    }, leadingIcon = { Icon(Icons.Default.Edit, null) })
    DropdownMenuItem(text = { Text(stringResource(R.string.feeds_delete_post)) }, onClick = {
      showOverflowMenu.value = false
      showDeleteDialog.value = true
    }, leadingIcon = { Icon(Icons.Default.Delete, null) })
  }
}
