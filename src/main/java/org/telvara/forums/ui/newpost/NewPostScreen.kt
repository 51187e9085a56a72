/*
 * Lets the user write a new post and attach files from the device. Title and body live in text
 * field states, and picked files are read into memory as PickedFile objects. The post action hands
 * all three to NewPostViewModel.createPost. The view model's isPosting flag disables that action
 * while a request runs, and its error is shown under the form.
 */
package org.telvara.forums.ui.newpost

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.forums.R

/** A new post: title, body and files picked from the device. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewPostScreen(onBack: () -> Unit, onCreated: (String) -> Unit, viewModel: NewPostViewModel = hiltViewModel()) {
    // Collected so the action button and error text recompose when the view model's state changes.
    val uiState = viewModel.uiState.collectAsState()
    val resolver = LocalContext.current.contentResolver
    val title = rememberTextFieldState()
    val body = rememberTextFieldState()
    // Survives recomposition only. Each pick appends to the list, so files from several picks
    // accumulate, and a file picked twice appears twice.
    val files = remember { mutableStateOf(listOf<PickedFile>()) }
    // Each returned uri is read fully into a byte array. A uri whose input stream cannot be opened
    // is skipped by returning null from mapNotNull.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris: List<Uri> ->
        files.value += uris.mapNotNull { uri ->
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return@mapNotNull null
            // The name comes from the provider's DISPLAY_NAME column. If the query gives no cursor
            // or no row, the uri's last path segment is used, or an empty name if there is none.
            val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            } ?: uri.lastPathSegment.orEmpty()
            // When the resolver reports no type, the file is sent as application/octet-stream.
            PickedFile(name, resolver.getType(uri) ?: "application/octet-stream", bytes)
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.forums_new_post)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
                actions = {
                    TextButton(
                        onClick = { viewModel.createPost(title.text.toString(), body.text.toString(), files.value, onCreated) },
                        enabled = title.text.isNotBlank() && !uiState.value.isPosting,
                    ) { Text(stringResource(R.string.forums_post_create_action)) }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            OutlinedTextField(state = title, label = { Text(stringResource(R.string.forums_post_title_field)) }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(state = body, label = { Text(stringResource(R.string.forums_post_body_field)) }, modifier = Modifier.fillMaxWidth())
            TextButton(onClick = { pick.launch("*/*") }) { Text(stringResource(R.string.forums_post_attach)) }
            // Lists each picked file by name, in pick order.
            files.value.forEach { Text(it.name, style = MaterialTheme.typography.bodySmall) }
            // The view model clears this error when the next post attempt starts.
            uiState.value.error?.let { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) }
        }
    }
}
