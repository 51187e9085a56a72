/*
 * Lists the user's forums and lets them create one through a dialog. viewModel.load runs on every
 * resume, and the body picks one of four views from the state: spinner, error, empty text or a
 * lazy list. The create dialog calls createForum. Only on success does it close and open the new
 * forum, using a Forum built locally from the returned id and the typed name. A failure stays in
 * the dialog as supporting text from createError.
 */
package org.telvara.forums.ui.forumlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.ManageSearch
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.telvara.android.api.userMessage
import org.telvara.forums.R
import org.telvara.forums.model.Forum

/** The user's forums; a row opens its forum, the button creates one; the bar finds forums and logs out. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForumListScreen(
    onForumClick: (Forum) -> Unit,
    onFindForums: () -> Unit,
    onLogout: () -> Unit,
    viewModel: ForumListViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val showCreate = remember { mutableStateOf(false) }
    // Refetch whenever the screen comes back to RESUMED (a forum just found, renamed or left).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.forums_list_title)) },
                actions = {
                    IconButton(onClick = onFindForums) { Icon(Icons.AutoMirrored.Filled.ManageSearch, stringResource(R.string.forums_list_find)) }
                    IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, stringResource(R.string.forums_list_logout)) }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreate.value = true }) {
                // The floating button only opens the dialog; nothing is sent until the dialog's
                // create action.
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.forums_list_create))
            }
        },
    ) { padding ->
        val s = uiState.value
        Box(Modifier.fillMaxSize().padding(padding)) {
            when {
                // Order matters: the spinner and the error show only while the list is empty, so
                // reloading with 3 forums already shown keeps them visible and hides a new error.
                s.isLoading && s.forums.isEmpty() -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                s.error != null && s.forums.isEmpty() -> Text(s.error.userMessage(), Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.error)
                s.forums.isEmpty() -> Text(stringResource(R.string.forums_list_empty), Modifier.align(Alignment.Center))
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // The key lambda picks each forum's id. LazyColumn requires keys to be unique
                    // within the list, and stable keys keep a row's state with its forum when the
                    // order changes.
                    items(
                        s.forums.size,
                        key = ForumListItemKey({ it.id }, s.forums),
                        contentType = ForumListItemContentType({ "forum" }, s.forums),
                    ) { index -> ForumListItemContent(s.forums, index, onForumClick, viewModel) }
                }
            }
        }
    }
    if (showCreate.value) {
        // Created inside the if, so the field state is dropped when the dialog closes and each
        // opening starts with an empty name.
        val name = rememberTextFieldState()
        AlertDialog(
            onDismissRequest = { showCreate.value = false },
            title = { Text(stringResource(R.string.forums_create_title)) },
            text = {
                OutlinedTextField(
                    state = name,
                    label = { Text(stringResource(R.string.forums_create_name)) },
                    supportingText = uiState.value.createError?.let { { Text(it.userMessage()) } },
                    lineLimits = TextFieldLineLimits.SingleLine,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.createForum(name.text.toString(), "public") { id ->
                            showCreate.value = false
                            // The Forum is built here from the returned id and the trimmed name,
                            // with other fields at their defaults, so navigation does not wait for
                            // the reload.
                            onForumClick(Forum(id = id, name = name.text.toString().trim()))
                        }
                    },
                    enabled = name.text.isNotBlank(),
                ) { Text(stringResource(R.string.forums_create_action)) }
            },
            dismissButton = {
                TextButton(onClick = { showCreate.value = false }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) }
            },
        )
    }
}

@Composable
fun ForumRow(forum: Forum, onClick: () -> Unit, openAction: () -> Unit) {
    ListItem(
        headlineContent = { Text(forum.name) },
        modifier = Modifier.clickable {
            // openAction runs before onClick, so anything it records is in place before the click
            // callback fires.
            openAction()
            onClick()
        },
    )
}
