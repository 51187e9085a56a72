/*
 * Renders one search result row for each lazy-list index, reading the shared UI state to mark
 * users already invited or currently being added.
 */
package org.telvara.people.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import org.telvara.people.model.User

// Item content of the search results list
internal class SearchBodyItemContent(
    private val items: List<User>,
    private val serverUrl: String,
    private val state: FriendsUiState,
    private val onTapResult: (User) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; the list lookup throws otherwise.
        val user = items[index]
        // isAdding holds only for the single user whose id equals addingUserId; alreadyInvited
        // holds for any id in invitedUserIds.
        AddFriendRow(
          user = user,
          serverUrl = serverUrl,
          alreadyInvited = user.id in state.invitedUserIds,
          isAdding = state.addingUserId == user.id,
          onClick = { onTapResult(user) },
        )
    }
}
