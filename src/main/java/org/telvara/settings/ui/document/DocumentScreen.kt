/*
 * Shows one server document as HTML inside the settings page, titled with the document's title.
 * Until the document arrives, or if loading fails, the title is empty and the page has no items.
 */
package org.telvara.settings.ui.document

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.components.HtmlContent

@Composable
fun DocumentScreen(onBack: () -> Unit, viewModel: DocumentViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    org.telvara.settings.ui.SettingsPage(state.value.document?.title.orEmpty(), onBack, state.value.error) {
        state.value.document?.let { item { HtmlContent(html = it.body) } }
    }
}
