/*
 * Shows one system document at a time in an editor, with tabs for its type and a picker for its
 * language, and sends edits to SystemDocumentsViewModel. The view model's state chooses the type,
 * the language and the document. The screen keeps only the unsaved draft text, and each button
 * hands that draft or the current selection back to the view model.
 */
package org.telvara.settings.ui.systemdocuments

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.settings.R
import org.telvara.settings.ui.SettingsPage
import org.telvara.settings.ui.preferences.PrefRow
import org.telvara.settings.ui.preferences.PrefSpec

/**
 * Each pair holds the type string that selectType passes to the server and the label for its tab.
 * The list order is the tab order.
 */
private val TYPES = listOf(
    "terms" to R.string.system_documents_tab_terms,
    "privacy" to R.string.system_documents_tab_privacy,
    "rules" to R.string.system_documents_tab_rules,
)

@Composable
fun SystemDocumentsScreen(onBack: () -> Unit, viewModel: SystemDocumentsViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    val doc = state.value.document
    // The draft is keyed on type and document. Switching tab or language, or a reload that changes
    // the document, replaces the draft with the stored body and drops any unsaved typing.
    val draft = remember(state.value.type, doc) { mutableStateOf(doc.body) }
    val saved = if (state.value.saved) stringResource(R.string.system_documents_saved) else null
    SettingsPage(stringResource(R.string.system_documents_title), onBack, state.value.error, saved) {
        item {
            // The selected tab is the position of the state's type in TYPES.
            TabRow(TYPES.indexOfFirst { it.first == state.value.type }) {
                TYPES.forEach { (type, label) ->
                    Tab(state.value.type == type, { viewModel.selectType(type) }, text = { Text(stringResource(label)) })
                }
            }
            // Each language code serves as both the stored value and the shown label. The picker
            // appears only once the server has returned languages.
            val languages = state.value.languages.map { it to it }
            if (languages.isNotEmpty()) {
                PrefRow(PrefSpec("language", stringResource(R.string.system_documents_language), languages), state.value.language, viewModel::selectLanguage)
            }
            Text(stringResource(if (doc.customised) R.string.system_documents_customised else R.string.system_documents_using_default))
            OutlinedTextField(draft.value, { draft.value = it }, Modifier.fillMaxWidth(), minLines = 6)
            Row {
                TextButton(onClick = { viewModel.save(draft.value) }) { Text(stringResource(R.string.system_documents_save)) }
                // Revert is offered only while the document is customised.
                if (doc.customised) TextButton(onClick = viewModel::revert) { Text(stringResource(R.string.system_documents_revert)) }
            }
        }
    }
}
