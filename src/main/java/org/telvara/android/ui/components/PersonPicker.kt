/*
 * Debounced user search. Each keystroke changes query, which restarts a LaunchedEffect; its 300 ms
 * delay is cancelled by the next keystroke, so onSearch runs only once typing stops. Results and a
 * failure flag are Compose state, redrawn under the field as avatar rows. Picking a row reports
 * the user and empties the query, which in turn clears the results.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import org.telvara.android.model.User

/** A search box whose matches, found by [onSearch] once typing pauses, are picked with a tap. */
@Composable
fun PersonPicker(
    onSelected: (User) -> Unit,
    onSearch: suspend (String) -> List<User>,
    modifier: Modifier = Modifier,
) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<User>>(emptyList()) }
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(query) {
        // A blank query, including one made only of spaces, clears the results and the error
        // without calling onSearch.
        if (query.isBlank()) {
            results = emptyList()
            failed = false
            return@LaunchedEffect
        }
        // This delay is cancelled when query changes again within 300 ms, which is what debounces
        // the search.
        delay(300)
        results = try {
            onSearch(query.trim()).also { failed = false }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a superseded search stops without being shown as a
            // failure.
            throw e
        } catch (e: Exception) {
            // Any other exception shows the failure text and empties the list.
            failed = true
            emptyList()
        }
    }
    Column(modifier) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (failed) {
            Text("Search failed", modifier = Modifier.padding(8.dp))
        }
        results.forEach { user ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        onSelected(user)
                        // Clearing the query restarts the effect on a blank string, which empties
                        // the results.
                        query = ""
                    }
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fingerprint is preferred as the avatar key; the id is used when the
                // fingerprint is null.
                EntityAvatar(name = user.name, entityId = user.fingerprint ?: user.id.toString(), size = 24.dp)
                Text(user.name)
            }
        }
    }
}
