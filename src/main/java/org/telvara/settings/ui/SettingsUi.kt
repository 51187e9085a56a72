/*
 * Shared pieces for settings screens. SettingsPage wraps rows in a scaffold with a back arrow and
 * puts an optional message and error first in the list. FieldsDialog gathers a few trimmed text
 * values. The helpers format fingerprints ("abcdefgh" becomes "abc-def-gh", since chunked leaves a
 * shorter last group) and copy text. StepUpGate and StepUpHost work as a pair: ask stores an
 * action and raises pending, and StepUpHost shows the core's StepUpDialog while pending is true.
 * The dialog's verified or dismiss callback then either runs the stored action with the token or
 * drops it.
 */
package org.telvara.settings.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.R
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.auth.StepUpClient
import org.telvara.android.ui.components.StepUpDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** A settings page: a top bar with a back arrow, then [message] and [error] (if any) above the rows. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsPage(
    title: String,
    onBack: () -> Unit,
    error: MochiError? = null,
    message: String? = null,
    content: LazyListScope.() -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp)) {
            // The message comes before the error, and both are list items, so they scroll away
            // with the rows rather than staying pinned.
            message?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
            error?.let { item { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) } }
            content()
        }
    }
}

/** A dialog of text fields, one per label, prefilled from [initial]; confirming hands on their values. */
@Composable
fun FieldsDialog(
    title: String,
    labels: List<String>,
    confirmLabel: String,
    onConfirm: (List<String>) -> Unit,
    onDismiss: () -> Unit,
    initial: List<String> = emptyList(),
) {
    // remember has no keys, so the states are made once from the labels and initial values of the
    // first composition. Missing initial entries start empty; for example, three labels with
    // initial ["a"] give "a", "", "".
    val values = remember { List(labels.size) { mutableStateOf(initial.getOrElse(it) { "" }) } }
    // Confirming trims each value, so "  bob " comes back as "bob". It does not close the dialog,
    // so each caller clears its own flag in onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                labels.forEachIndexed { i, label ->
                    OutlinedTextField(values[i].value, { values[i].value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(values.map { it.value.trim() }) }) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** A fingerprint in groups of three, as people read it out: "abc-def-ghi". */
fun String.hyphenateFingerprint(): String = chunked(3).joinToString("-")

/** Puts [text] on the clipboard; false if the clipboard refused it. */
fun copyToClipboard(context: Context, label: String, text: String): Boolean = try {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, text))
    true
} catch (e: Exception) {
    // Any exception, including a failed cast of the system service, ends here as false.
    false
}

/** An action that waits for a step-up token; while one waits, [StepUpHost] shows the core's dialog. */
class StepUpGate(private val scope: CoroutineScope, private val onError: (MochiError) -> Unit) {
    /**
     * Holds at most one waiting action; a second ask before the first is verified replaces it.
     */
    private var action: (suspend (String) -> Unit)? = null
    private val _pending = MutableStateFlow(false)
    val pending: StateFlow<Boolean> = _pending.asStateFlow()

    fun ask(block: suspend (String) -> Unit) {
        action = block
        _pending.value = true
    }

    fun verified(token: String) {
        // The block is taken before cancel clears it, so the dialog closes first and the block
        // still runs. With no waiting action, a token is ignored.
        val block = action ?: return
        cancel()
        scope.launch {
            // Errors from the action go to onError instead of escaping the launched coroutine.
            try {
                block(token)
            } catch (e: Exception) {
                onError(e.toMochiError())
            }
        }
    }

    fun cancel() {
        action = null
        _pending.value = false
    }
}

@Composable
fun StepUpHost(gate: StepUpGate, client: StepUpClient) {
    // The dialog is in the composition only while pending is true, and its success and dismiss
    // callbacks go straight to the gate.
    if (gate.pending.collectAsState().value) StepUpDialog(client, gate::verified, gate::cancel)
}
