/*
 * Shared building blocks for the staff screens. They provide a scaffold with a menu button and a
 * column body, a list body that switches between loading, error, empty and rows, a list item with
 * action buttons, a chip row for one filter, and a dialog that collects notes for an action.
 * Screens nest them: FilterRow and StaffListBody inside StaffScaffold, StaffItem for each row, and
 * NotesDialog above. StaffListBody reads the fields that StaffListViewModel maintains.
 */
package org.telvara.staff.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.staff.R

/** A staff screen: its title, the menu button that opens the staff drawer, and its body. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffScaffold(
    title: String,
    onMenu: () -> Unit,
    actions: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // The body Column takes the scaffold padding so content starts below the top bar; the
    // ColumnScope receiver lets screens stack filters above the list.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IconButton(onClick = onMenu) { Icon(Icons.Default.Menu, stringResource(R.string.staff_dashboard_open_sidebar)) } },
                actions = { actions() },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize(), content = content)
    }
}

/** The list body of a staff screen: loading, error, empty, else [row] for each item, scrolling, and [onLoadMore] while there is more. */
@Composable
fun <T> StaffListBody(
    state: StaffListUiState<T>,
    empty: String,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit = {},
    row: @Composable (T) -> Unit,
) {
    // Drawn above every branch. StaffListViewModel also puts load-more failures here, so a failed
    // page shows as this line over the rows.
    state.actionError?.let { Text(userMessage(it), color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
    when {
        // The spinner shows only while there are no rows. A reload after an action with, say, five
        // rows keeps them on screen until the new ones arrive.
        state.isLoading && state.items.isEmpty() -> LoadingState()
        // The error check comes after the loading check but before the rows, so a failed reload
        // replaces rows that are already loaded with the error and a retry.
        state.error != null -> ErrorState(message = userMessage(state.error), onRetry = onRetry)
        state.items.isEmpty() -> EmptyState(icon = Icons.Default.Inbox, title = empty)
        else -> Column(Modifier.verticalScroll(rememberScrollState())) {
            state.items.forEach {
                row(it)
                HorizontalDivider()
            }
            // The button is disabled while a page is loading; loadMore also refuses to start a
            // second fetch.
            if (state.hasMore) {
                TextButton(onClick = onLoadMore, enabled = !state.isLoadingMore, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.staff_list_load_more))
                }
            }
        }
    }
}

/** One object in a list: what it is, a line about it, and its actions as text buttons. */
@Composable
fun StaffItem(title: String, subtitle: String, vararg actions: Pair<String, () -> Unit>) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = {
            Column {
                Text(subtitle)
                // A horizontal scroll keeps a long set of action buttons on one line.
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    actions.forEach { (label, onClick) -> TextButton(onClick = onClick) { Text(label) } }
                }
            }
        },
    )
}

/** A row of chips choosing one value of a filter; the first option (value null) is "any". */
@Composable
fun FilterRow(options: List<Pair<String?, String>>, selected: String?, onSelect: (String?) -> Unit) {
    // The row scrolls sideways so that many chips stay on one line.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Selection is plain equality, so a null selected value highlights the null "any" option.
        // Tapping the chip that is already selected sends its value again.
        options.forEach { (value, label) -> FilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { Text(label) }) }
    }
}

/**
 * Asks for the notes (and whatever [extra] asks) behind one staff action; [error] is the server's
 * answer when the action was refused.
 */
@Composable
fun NotesDialog(
    title: String,
    confirmLabel: String,
    submitting: Boolean,
    error: MochiError?,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    extra: @Composable ColumnScope.() -> Unit = {},
) {
    // Notes are remembered per dialog composition and reset when the dialog leaves and comes back.
    var notes by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Extra inputs such as a reason or a decision appear above the notes.
                extra()
                OutlinedTextField(notes, { notes = it }, label = { Text(stringResource(R.string.staff_accounts_notes_label)) })
                // The server's refusal is shown in the dialog, which stays open for another try.
                error?.let { Text(userMessage(it), color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { Button(onClick = { onConfirm(notes) }, enabled = !submitting) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.staff_accounts_cancel)) } },
    )
}
