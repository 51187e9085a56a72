/*
 * Renders user search matches as full-width buttons in a column. Tapping one writes that user's
 * subject and display name into the two mutable states passed in, so any code holding those states
 * sees the choice.
 */
package org.telvara.feeds.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.telvara.android.model.User

internal class AddAccessDialogSearchResults(
    private val searchResults: State<List<User>>,
    private val selectedSubject: MutableState<String>,
    private val selectedName: MutableState<String>,
) {
    // Shows at most five matches; picking one selects its fingerprint,
    // or its id when it has none.
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Reading searchResults.value here makes this column recompose when the results
            // change. On a list shorter than five, take(5) returns all of it, and an empty list
            // shows no buttons.
            for (user in searchResults.value.take(5)) {
                // Each onClick lambda captures this iteration's user, so every button writes its
                // own user's values.
                TextButton(
                    onClick = {
                        selectedSubject.value = user.fingerprint ?: user.id.toString()
                        selectedName.value = user.name
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(text = user.name, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}
