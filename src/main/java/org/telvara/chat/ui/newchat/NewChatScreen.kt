/*
 * Lets the user pick friends and an optional name, then asks NewChatViewModel to create the chat.
 * The name and the chosen friend ids live only in this composition, while the view model owns the
 * friends, loading, creating and error state. Creation ends by setting created on the state, which
 * a LaunchedEffect turns into one onCreated call.
 */
package org.telvara.chat.ui.newchat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.chat.R

/** Pick friends and, for a group, a name; [onCreated] gets the new chat's fingerprint, else its id. */
@Composable
fun NewChatScreen(
    onCreated: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: NewChatViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    var name by remember { mutableStateOf("") }
    // Holds friend ids in tap order; the list is replaced rather than mutated, so Compose sees
    // each change.
    var selected by remember { mutableStateOf(emptyList<String>()) }
    // Keyed on created, so it fires when a chat arrives; a chat with an empty fingerprint is
    // passed by its id instead.
    LaunchedEffect(uiState.created) { uiState.created?.let { onCreated(it.fingerprint.ifEmpty { it.id }) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.chat_new_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(org.telvara.android.R.string.common_back))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text(stringResource(R.string.chat_new_name)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(stringResource(R.string.chat_new_friends), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
            uiState.error?.let { Text(userMessage(it), color = MaterialTheme.colorScheme.error) }
            // Shown only after loading ends, so the empty message does not appear while friends
            // are still arriving.
            if (!uiState.isLoading && uiState.friends.isEmpty()) Text(stringResource(R.string.chat_new_no_friends))
            // weight(1f) gives the list the height left over, which keeps the button at the
            // bottom.
            LazyColumn(Modifier.weight(1f)) {
                // The keys are friend ids, which the lazy list needs to be unique.
                items(uiState.friends, key = { it.id }) { friend ->
                    val checked = friend.id in selected
                    ListItem(
                        headlineContent = { Text(friend.name) },
                        leadingContent = { Checkbox(checked = checked, onCheckedChange = null) },
                        modifier = Modifier.clickable { selected = if (checked) selected - friend.id else selected + friend.id },
                    )
                }
            }
            // Enabled only with at least one friend chosen and no create running, which matches
            // the view model's own guard.
            Button(
                onClick = { viewModel.create(name, selected) },
                enabled = selected.isNotEmpty() && !uiState.isCreating,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Two or more friends, or any non-blank name, labels the button as a group: one
                // friend with a blank name reads start, while one friend with the name "x" reads
                // start group.
                Text(stringResource(if (selected.size > 1 || name.isNotBlank()) R.string.chat_new_start_group else R.string.chat_new_start))
            }
        }
    }
}
