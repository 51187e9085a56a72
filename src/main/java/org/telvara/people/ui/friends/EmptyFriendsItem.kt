/*
 * Lazy list item content that renders EmptyFriendsHint with the search query from the
 * FriendsUiState captured at construction.
 */
package org.telvara.people.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyFriendsItem(
    private val state: FriendsUiState,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        EmptyFriendsHint(searchQuery = state.searchQuery)
    }
}
