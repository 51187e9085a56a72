/*
 * Lists up to five users from the current search results as full-width buttons. Tapping one writes
 * that user's id to selectedSubject and name to selectedName, the states the caller passes in.
 * Because uiState.value is read here, the list recomposes when the results change.
 */
package org.telvara.forums.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

internal class AddAccessDialogUserList(
    val uiState: State<ForumSettingsUiState>,
    val selectedSubject: MutableState<String>,
    val selectedName: MutableState<String>
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column {
            // Only the first five search results are offered.
            val iterator = uiState.value.userSearchResults.take(5).iterator()
            // With no search results the loop never runs and the Column stays empty.
            while (iterator.hasNext()) {
                val user = iterator.next()
                val buttonLabel = UserButtonLabel(user)
                // Each onClick lambda captures the user of its own iteration, so a tap selects the
                // row that was shown.
                TextButton(
                    onClick = {
                        selectedSubject.value = user.id
                        selectedName.value = user.name
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = { buttonLabel(this) }
                )
            }
        }
    }

}
