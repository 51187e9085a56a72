/*
 * Renders an 18 dp thumbs-down icon for a post, colored to show whether the post's userVote marks
 * a down vote.
 */
package org.telvara.forums.ui.forum

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.forums.R
import org.telvara.forums.model.Post

@Composable
fun PostVoteDownIcon(post: Post) {
    // The error color is used only when userVote equals exactly "down"; any other value, such as
    // "Down" or "up", falls back to onSurfaceVariant.
    Icon(
        Icons.Filled.ThumbDown, contentDescription = stringResource(R.string.forums_post_vote_down),
        modifier = Modifier.size(18.dp),
        tint = if (post.userVote == "down") MaterialTheme.colorScheme.error
        else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
