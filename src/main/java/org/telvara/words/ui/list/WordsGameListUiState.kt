package org.telvara.words.ui.list

import org.telvara.android.api.MochiError
import org.telvara.words.model.GameListItem
import org.telvara.words.model.NewGameFriend

/** My games, and the new-game dialog's friends, picks (one to three) and language. */
data class WordsGameListUiState(
    val games: List<GameListItem> = emptyList(),
    val myIdentity: String = "",
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val friends: List<NewGameFriend> = emptyList(),
    val friendsLoading: Boolean = false,
    val friendsError: MochiError? = null,
    val selectedFriends: Set<String> = emptySet(),
    val language: String = "us",
    val isCreating: Boolean = false,
    val createdGameId: String? = null,
)
