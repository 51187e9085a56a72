/*
 * Renders the forum at one list position as a row, sending clicks to the caller and opening to the
 * view model.
 */
package org.telvara.forums.ui.forumlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.forums.model.Forum

@Composable
fun LazyItemScope.ForumListItemContent(
    items: List<Forum>,
    index: Int,
    onForumClick: (Forum) -> Unit,
    viewModel: ForumListViewModel,
) {
    // index must lie within items.
    val forum = items[index]
    ForumRow(
        forum = forum,
        onClick = { onForumClick(forum) },
        openAction = { viewModel.openForum(forum.id) },
    )
}
