/*
 * Item content for an index-based lazy list: it reads the entry at the given index, casts it to
 * Friend and renders a FriendRow whose three callbacks forward that friend.
 */
package org.telvara.people.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.people.model.Friend

class FriendItemContent(
    private val items: List<Any?>,
    private val serverUrl: String,
    private val onPersonTap: (Friend) -> Unit,
    private val onMessageFriend: (Friend) -> Unit,
    private val onRemoveFriend: (Friend) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Each entry must be a Friend, or this throws ClassCastException; an out-of-range index
        // throws as well.
        val friend = items[index] as Friend
        FriendRow(
            friend = friend,
            serverUrl = serverUrl,
            onClick = { onPersonTap(friend) },
            onMessage = { onMessageFriend(friend) },
            onRemove = { onRemoveFriend(friend) },
        )
    }
}
