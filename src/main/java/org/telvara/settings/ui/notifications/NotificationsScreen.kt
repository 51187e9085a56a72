/*
 * Renders the notification list from NotificationsViewModel state, with top-bar actions to mark
 * all read and to clear all. The body shows either one centred status message or the list. A tap
 * on a row reports it read and may hand its link to onOpen. Clearing waits for the confirm dialog,
 * whose visibility is the local confirmClear flag.
 */
package org.telvara.settings.ui.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.R
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatRelativeTime

/** The user's notifications: tap one to read and open it; mark all read; clear all after a confirm. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    onOpen: (link: String) -> Unit,
    viewModel: NotificationsViewModel = hiltViewModel(),
) {
    // state is delegated, so each read gets the latest value and a change recomposes the screen.
    val state by viewModel.uiState.collectAsState()
    var confirmClear by remember { mutableStateOf(false) }
    // The locale format used to render each notification's relative creation time.
    val format = LocalFormat.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.notifications_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.common_back))
                    }
                },
                actions = {
                    IconButton(onClick = viewModel::readAll) {
                        // Marking all read needs no confirm, unlike clearing.
                        Icon(Icons.Default.DoneAll, stringResource(R.string.notifications_mark_all_read))
                    }
                    IconButton(onClick = { confirmClear = true }) {
                        Icon(Icons.Default.ClearAll, stringResource(R.string.notifications_clear_all))
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Copied to a local so the non-null smart cast works in the when below.
            val error = state.error
            // Cases are checked in order: loading, then error, then empty; e.g. with isLoading
            // false, an error set and no notifications, the error text shows.
            val message = when {
                state.isLoading -> stringResource(R.string.notifications_loading)
                error != null -> error.userMessage()
                state.notifications.isEmpty() -> stringResource(R.string.notifications_empty)
                else -> null
            }
            if (message != null) {
                Text(message, Modifier.align(Alignment.Center))
            } else {
                LazyColumn {
                    // Keyed by id so a row keeps its identity when others are read or removed;
                    // unread rows show their content in bold.
                    items(state.notifications, key = { it.id }) { notification ->
                        ListItem(
                            headlineContent = {
                                Text(
                                    notification.content,
                                    fontWeight = if (notification.read) FontWeight.Normal else FontWeight.Bold,
                                )
                            },
                            supportingContent = { Text(formatRelativeTime(format, notification.created)) },
                            modifier = Modifier.clickable {
                                // Read is requested first, then the link, if any, is opened; a row
                                // with an empty link is only marked read.
                                viewModel.read(notification.id)
                                if (notification.link.isNotEmpty()) onOpen(notification.link)
                            },
                        )
                        // A divider follows every row, including the last.
                        HorizontalDivider()
                    }
                }
            }
        }
    }
    // The dialog closes before clearAll() runs; dismissing it or pressing Cancel only closes it.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text(stringResource(R.string.notifications_clear_all_title)) },
            text = { Text(stringResource(R.string.notifications_clear_all_message)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear = false
                    viewModel.clearAll()
                }) { Text(stringResource(R.string.notifications_clear)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
}
