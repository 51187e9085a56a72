/*
 * Builds the notification preferences page: a top bar with a back arrow, the page body, and the
 * create, edit and delete-category dialogs, each driven by local state. The category and topic
 * lists draw what they are given and report taps through callbacks, such as a destination chip
 * toggle or a topic reassignment. Messages from the view model's toasts flow are collected into
 * the snack state for as long as the screen stays composed. Each dialog clears its own state when
 * it closes.
 */
package org.telvara.settings.ui.notificationprefs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.settings.R
import org.telvara.settings.api.NotifCategory
import org.telvara.settings.api.NotifDestination
import org.telvara.settings.api.NotifTopic
import org.telvara.settings.ui.FieldsDialog

/**
 * Tab labels read from resources, so they follow the current locale; the composable getters can be
 * read only during composition.
 */
internal object Strings {
    val notificationsTabCategories: String @Composable get() = stringResource(R.string.notifprefs_tab_categories)
    val notificationsTabTopics: String @Composable get() = stringResource(R.string.notifprefs_tab_topics)
}

/**
 * Pins a snackbar to the bottom centre of the full area, 16 dp in from the edges, with a close
 * button that calls onDismiss.
 */
@Composable
internal fun SnackBanner(message: String, onDismiss: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
        Snackbar(action = { TextButton(onClick = onDismiss) { Text(stringResource(org.telvara.android.R.string.common_close)) } }) { Text(message) }
    }
}

@Composable
internal fun CategoriesList(
    categories: List<NotifCategory>,
    available: List<NotifDestination>,
    onCreate: () -> Unit,
    onEdit: (NotifCategory) -> Unit,
    onDelete: (NotifCategory) -> Unit,
    onTest: (NotifCategory) -> Unit,
    onToggleDestination: (NotifCategory, String, Boolean) -> Unit,
) {
    // The add button is the first row, above the categories.
    LazyColumn(Modifier.padding(16.dp)) {
        item { TextButton(onClick = onCreate) { Text(stringResource(R.string.notifprefs_add_category)) } }
        // Each category is one item keyed by its id, so a row keeps its state when the list
        // changes order.
        categories.forEach { cat ->
            item(key = cat.id) {
                Text(cat.label)
                Text(stringResource(R.string.notifprefs_destinations))
                FlowRow {
                    available.forEach { dest ->
                        val on = dest.id in cat.destinations
                        FilterChip(on, { onToggleDestination(cat, dest.id, !on) }, label = { Text(dest.label) }, modifier = Modifier.padding(end = 4.dp))
                    }
                }
                Row {
                    TextButton(onClick = { onTest(cat) }) { Text(stringResource(R.string.notifprefs_test)) }
                    TextButton(onClick = { onEdit(cat) }) { Text(stringResource(R.string.notifprefs_edit)) }
                    TextButton(onClick = { onDelete(cat) }) { Text(stringResource(R.string.notifprefs_delete)) }
                }
                HorizontalDivider()
            }
        }
    }
}

@Composable
internal fun TopicsList(
    topics: List<NotifTopic>,
    categories: List<NotifCategory>,
    onAssign: (NotifTopic, Long) -> Unit,
    onDelete: (NotifTopic) -> Unit,
) {
    LazyColumn(Modifier.padding(16.dp)) {
        if (topics.isEmpty()) item { Text(stringResource(R.string.notifprefs_topics_empty)) }
        topics.forEach { topic ->
            item(key = topic.app + "/" + topic.topic) {
                // Per-row menu state, remembered inside the keyed item so it stays with its topic.
                val menu = remember { mutableStateOf(false) }
                // The label falls back to the raw topic name when it is empty; the supporting line
                // shows the app and then its category.
                ListItem(
                    headlineContent = { Text(topic.label.ifEmpty { topic.topic }) },
                    supportingContent = { Row { Text(topic.app + " · "); TopicCategoryLabel(categories, topic) } },
                    trailingContent = {
                        Row {
                            TextButton(onClick = { menu.value = true }) { Text(stringResource(R.string.notifprefs_reassign_label)) }
                            TextButton(onClick = { onDelete(topic) }) { Text(stringResource(R.string.notifprefs_remove)) }
                        }
                        DropdownMenu(menu.value, { menu.value = false }) {
                            // Picking a category closes the menu, then reports the choice with the
                            // category's id.
                            categories.forEach { cat ->
                                DropdownMenuItem(text = { Text(cat.label) }, onClick = { menu.value = false; onAssign(topic, cat.id) })
                            }
                        }
                    },
                )
            }
        }
    }
}

/** Back arrow in the top bar. */
@Composable
private fun BackButton(onBack: () -> Unit) {
    // The auto-mirrored arrow flips in right-to-left layouts; a null contentDescription gives the
    // icon no label.
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    )
}

/** Collects the viewmodel toast flow and shows each message as the snackbar string. Never returns. */
private suspend fun collectToasts(
    viewModel: NotificationPrefsViewModel,
    snackState: MutableState<String?>,
) {
    // Runs in the caller's coroutine, so cancelling that scope stops collection.
    viewModel.toasts.collect(SnackToastCollector(snackState))
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationPrefsScreen(onBack: () -> Unit, viewModel: NotificationPrefsViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    // creating is a flag; editing and deleting hold the category being acted on, or null when
    // closed; snack holds the message being shown, if any.
    val creating = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<NotifCategory?>(null) }
    val deleting = remember { mutableStateOf<NotifCategory?>(null) }
    val snack = remember { mutableStateOf<String?>(null) }
    // Keyed on the view model, so collection starts once and restarts only for a different view
    // model; leaving the composition cancels it.
    LaunchedEffect(viewModel) { collectToasts(viewModel, snack) }
    // The body receives the scaffold padding, the state and each dialog's state holder.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.notifprefs_title)) }, navigationIcon = { BackButton(onBack) }) },
    ) { padding ->
        NotificationPrefsScreenContent(padding, viewModel, state, creating, editing, deleting, snack)
    }
    val name = stringResource(R.string.notifprefs_name_label)
    // The create dialog confirms with the name typed in its one field, it[0], then closes.
    if (creating.value) {
        FieldsDialog(
            stringResource(R.string.notifprefs_new_category), listOf(name), stringResource(R.string.notifprefs_add_category),
            { viewModel.create(it[0]); creating.value = false }, { creating.value = false },
        )
    }
    // The edit dialog opens with the category's current label filled in.
    editing.value?.let { cat ->
        FieldsDialog(
            stringResource(R.string.notifprefs_edit_category), listOf(name), stringResource(org.telvara.android.R.string.common_save),
            { viewModel.edit(cat, it[0]); editing.value = null }, { editing.value = null }, listOf(cat.label),
        )
    }
    // delete() is called without reassignTo, so an empty reassign value goes to the server.
    deleting.value?.let { cat ->
        ConfirmDialog(
            title = stringResource(R.string.notifprefs_delete_title),
            message = cat.label,
            confirmLabel = stringResource(R.string.notifprefs_delete),
            onConfirm = { viewModel.delete(cat); deleting.value = null },
            onDismiss = { deleting.value = null },
            destructive = true,
        )
    }
}
