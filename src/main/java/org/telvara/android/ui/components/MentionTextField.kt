/*
 * A Compose text field that watches the text before the cursor for an @-prefixed token, looks up
 * matches through the caller's suspend search, and lists up to five of them in a card under the
 * field; tapping one replaces the token with @[Name] and a space. The field keeps its own
 * TextFieldValue for text and cursor, takes outside changes of the String value through an effect,
 * and reports every edit back through onValueChange. The edit handler sets mentionQuery and
 * mentionStart, a debounced flow turns the query into suggestions, and the click handler reads
 * both offsets to splice the text.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun MentionTextField(
    value: String,
    onValueChange: (String) -> Unit,
    onSearch: suspend (String) -> List<MentionSuggestion>,
    modifier: Modifier = Modifier,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    singleLine: Boolean = false,
) {
    // The String parameter only seeds this state, so the cursor position survives recomposition
    // instead of being rebuilt from the plain text.
    var textFieldValue by remember { mutableStateOf(TextFieldValue(value)) }
    var mentionQuery by remember { mutableStateOf<String?>(null) }
    var suggestions by remember { mutableStateOf<List<MentionSuggestion>>(emptyList()) }
    // Minus one means no token has been seen yet; the edit handler sets it together with
    // mentionQuery.
    var mentionStart by remember { mutableStateOf(-1) }

    // Sync external value changes
    LaunchedEffect(value) {
        // Comparing text means an echo of what onValueChange just reported leaves the selection
        // alone; only a real outside change moves the cursor to the end.
        if (value != textFieldValue.text) {
            textFieldValue = TextFieldValue(value, TextRange(value.length))
        }
    }

    // Debounced search
    LaunchedEffect(mentionQuery) {
        // Keying the effect on mentionQuery restarts it on every change, which cancels the
        // previous run; debounce then holds each value 200 ms, and collectLatest drops a search
        // still running when a newer value arrives.
        snapshotFlow { mentionQuery }
            .debounce(200)
            .distinctUntilChanged()
            .collectLatest { query ->
                if (query.isNullOrEmpty()) {
                    // Null (no token) and empty (a bare @) both clear the list without calling
                    // onSearch.
                    suggestions = emptyList()
                } else {
                    try {
                        // Any exception from onSearch ends in an empty list, which hides the
                        // dropdown.
                        suggestions = onSearch(query)
                    } catch (_: Exception) {
                        suggestions = emptyList()
                    }
                }
            }
    }

    Column(modifier = modifier) {
        OutlinedTextField(
            value = textFieldValue,
            onValueChange = { newValue ->
                textFieldValue = newValue
                onValueChange(newValue.text)

                // Detect @ mentions
                val text = newValue.text
                val cursorPos = newValue.selection.start
                if (cursorPos > 0) {
                    // Example: text "hi @bo" with the cursor at 6 gives atIndex 3 and query "bo";
                    // the preceding space qualifies, so mentionQuery becomes "bo" and mentionStart
                    // 3, while "mail a@b" fails because 'a' precedes the @.
                    val beforeCursor = text.substring(0, cursorPos)
                    val atIndex = beforeCursor.lastIndexOf('@')
                    if (atIndex >= 0) {
                        val query = beforeCursor.substring(atIndex + 1)
                        // Only trigger if @ is preceded by whitespace or is at position 0,
                        // and query has no spaces
                        val precedingChar = if (atIndex > 0) text[atIndex - 1] else null
                        // Only a space or a newline ends a mention, so a tab inside the query
                        // still counts as part of it.
                        if (!query.contains(' ') && !query.contains('\n') &&
                            (atIndex == 0 || precedingChar == ' ' || precedingChar == '\n')
                        ) {
                            mentionQuery = query
                            mentionStart = atIndex
                        } else {
                            mentionQuery = null
                            suggestions = emptyList()
                        }
                    } else {
                        mentionQuery = null
                        suggestions = emptyList()
                    }
                } else {
                    // A cursor at position 0 has nothing before it, so there can be no token.
                    mentionQuery = null
                    suggestions = emptyList()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = label,
            placeholder = placeholder,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
        )

        // Autocomplete dropdown
        if (suggestions.isNotEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            ) {
                LazyColumn(
                    modifier = Modifier.heightIn(max = 160.dp),
                ) {
                    // At most five rows are built, and heightIn caps the list at 160 dp, beyond
                    // which it scrolls.
                    items(suggestions.take(5)) { suggestion ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Insert @[Name] into the text
                                    val text = textFieldValue.text
                                    val mentionText = "@[${suggestion.name}] "
                                    // Example: "hi @bo" with mentionStart 3 and query "bo" gives
                                    // afterStart 6, before "hi " and after "", so the new text is
                                    // "hi @[Bob] " with the cursor at 3 + 7 = 10.
                                    val before = text.substring(0, mentionStart)
                                    // Clamping keeps substring within the text if the stored
                                    // offsets run past its current length.
                                    val afterStart = (mentionStart + 1 + (mentionQuery?.length ?: 0)).coerceAtMost(text.length)
                                    val after = text.substring(afterStart)
                                    val newText = before + mentionText + after
                                    // Assigning the state directly skips the edit handler, so
                                    // detection does not run on the inserted mention.
                                    textFieldValue = TextFieldValue(
                                        text = newText,
                                        selection = TextRange(before.length + mentionText.length),
                                    )
                                    onValueChange(newText)
                                    // Clearing the query restarts the search effect with null,
                                    // which keeps the list empty until a new @ is typed.
                                    mentionQuery = null
                                    suggestions = emptyList()
                                }
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(
                                text = suggestion.name,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }
        }
    }
}
