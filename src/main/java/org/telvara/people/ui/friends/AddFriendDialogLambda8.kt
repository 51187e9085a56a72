package org.telvara.people.ui.friends

import androidx.compose.runtime.Composable

import org.telvara.people.model.User

// Recompose callback for the add-friend dialog; captures every argument of the original call
internal class AddFriendDialogLambda8(
    private val state: FriendsUiState,
    private val serverUrl: String,
    private val onQueryChange: (String) -> Unit,
    private val onClear: () -> Unit,
    private val onSubmit: (User) -> Unit,
    private val onDismiss: () -> Unit,
    private val onCancel: () -> Unit,
    private val onSelect: (User) -> Unit,
    private val onBack: () -> Unit,
    // Changed flags of the original call, forwarded by the compose runtime on recomposition
    private val changed: Int,
) {
    /**
     * Each call passes the captured state and callbacks to addFriendDialogContent unchanged, so
     * showing newer state needs a new instance built with it.
     */
    @Composable
    operator fun invoke() {
        addFriendDialogContent(
          state = state,
          serverUrl = serverUrl,
          onQueryChange = onQueryChange,
          onClear = onClear,
          onSubmit = onSubmit,
          onDismiss = onDismiss,
          onCancel = onCancel,
          onSelect = onSelect,
          onBack = onBack,
        )
    }
}
