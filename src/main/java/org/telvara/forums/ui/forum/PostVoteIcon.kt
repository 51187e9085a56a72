/*
 * Draws a fixed 18dp thumbs-up icon for a post, highlighted when the current user has voted up.
 */
package org.telvara.forums.ui.forum

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.forums.R
import org.telvara.forums.model.Post

@Composable
internal fun PostVoteIcon(post: Post) {
    // Tint is primary only when userVote equals exactly "up"; any other value, including null,
    // uses onSurfaceVariant, while the icon and description never change.
    Icon(
        Icons.Default.ThumbUp,
        contentDescription = stringResource(R.string.forums_post_vote_up),
        modifier = Modifier.size(18.dp),
        tint = if (post.userVote == "up") MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
