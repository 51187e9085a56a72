/*
 * Renames a page's slug in a dialog. The input is checked locally, renamePage is called on the
 * repository, and the new slug is passed to onRenamed. rememberWikisRepository fetches the
 * repository through a Hilt entry point, for composables that have no view model. While a rename
 * is running, the confirm and cancel buttons are disabled and outside dismissal is ignored. Errors
 * are kept as string resource ids and shown under the field.
 */
package org.telvara.wikis.ui.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telvara.wikis.R
import org.telvara.wikis.repository.WikisRepository

/** The app's [WikisRepository], for composables that have no view model. */
@Composable
fun rememberWikisRepository(): WikisRepository {
    val app = LocalContext.current.applicationContext
    // The lookup is remembered per application context, so it runs once while the calling
    // composable stays in composition.
    return remember(app) { EntryPointAccessors.fromApplication(app, RenamePageEntryPoint::class.java).wikisRepository() }
}

/** Gives a page a new slug; the server keeps the old one as a redirect and updates links to it. */
@Composable
fun RenamePageDialog(
    wikiId: String,
    slug: String,
    onDismiss: () -> Unit,
    onRenamed: (newSlug: String) -> Unit,
    repository: WikisRepository = rememberWikisRepository(),
) {
    // The field starts at the current slug, so confirming without an edit reports that the new
    // slug must differ.
    var newSlug by remember { mutableStateOf(slug) }
    // Holds a string resource id, or null when there is no error. Any edit to the field clears it.
    var error by remember { mutableStateOf<Int?>(null) }
    var renaming by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Dismissing from outside is ignored while renaming, so the dialog cannot close mid-request.
    AlertDialog(
        onDismissRequest = { if (!renaming) onDismiss() },
        title = { Text(stringResource(R.string.wikis_rename_page_title)) },
        text = {
            Column {
                OutlinedTextField(
                    value = newSlug,
                    onValueChange = {
                        newSlug = it
                        error = null
                    },
                    label = { Text(stringResource(R.string.wikis_rename_page_label)) },
                    isError = error != null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(stringResource(R.string.wikis_rename_page_redirects), style = MaterialTheme.typography.bodySmall)
                error?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Button(
                enabled = !renaming,
                onClick = {
                    val target = newSlug.trim().trim('/')
                    when {
                        // The input is trimmed of spaces, then of slashes. For example, "/docs/"
                        // becomes "docs", while "  /  " becomes empty and shows the required
                        // error.
                        target.isEmpty() -> error = R.string.wikis_rename_page_new_required
                        // The comparison uses the trimmed input, so typing "/docs/" for a page
                        // slugged "docs" counts as unchanged.
                        target == slug -> error = R.string.wikis_rename_page_must_differ
                        // Resumed on the main thread whatever the composition's dispatcher: onRenamed navigates.
                        else -> scope.launch(Dispatchers.Main) {
                            renaming = true
                            try {
                                repository.renamePage(wikiId, slug, target)
                                // onRenamed runs only after the server accepts the rename.
                                onRenamed(target)
                            } catch (e: Exception) {
                                // Any failure shows the same generic message; the exception itself
                                // is not shown.
                                error = R.string.wikis_rename_page_failed
                            }
                            // Reached after both success and failure, so the buttons are enabled
                            // again either way.
                            renaming = false
                        }
                    }
                },
            ) {
                // The button label switches to the in-progress text while the request runs.
                Text(stringResource(if (renaming) R.string.wikis_rename_page_renaming else R.string.wikis_rename_page_confirm))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !renaming) { Text(stringResource(R.string.wikis_rename_page_cancel)) } },
    )
}
