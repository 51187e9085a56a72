/*
 * Shows the server's version, start time and counts as labelled rows with a refresh button, plus
 * an install button when the server reports an update. Values are formatted with LocalFormat.
 * Until a status has loaded, only the page and any error are shown.
 */
package org.telvara.settings.ui.systemstatus

import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.i18n.LocalFormat
import org.telvara.settings.R
import org.telvara.settings.ui.SettingsPage

@Composable
fun SystemStatusScreen(onBack: () -> Unit, viewModel: SystemStatusViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    val format = LocalFormat.current
    SettingsPage(stringResource(R.string.system_status_title), onBack, state.value.error) {
        // Nothing else is drawn until the first status arrives, so after a failed first load the
        // error is all that shows.
        val s = state.value.status ?: return@SettingsPage
        item {
            listOf(
                R.string.system_status_version to s.version,
                R.string.system_status_started to format.formatDate(s.started),
                R.string.system_status_users to format.formatNumber(s.users),
                R.string.system_status_entities to format.formatNumber(s.entities),
                R.string.system_status_peers to format.formatNumber(s.peers),
            ).forEach { (label, value) ->
                ListItem(headlineContent = { Text(value) }, overlineContent = { Text(stringResource(label)) })
            }
            TextButton(onClick = viewModel::refresh) { Text(stringResource(R.string.system_status_refresh)) }
        }
        // The update row appears only when the status carries an update version.
        s.update?.let { version ->
            item {
                Text(stringResource(R.string.system_status_update_available, version))
                // The button is disabled while installing, so repeated taps cannot start another
                // install.
                TextButton(onClick = viewModel::installUpdate, enabled = !state.value.installing) {
                    Text(stringResource(if (state.value.installing) R.string.system_status_installing else R.string.system_status_install_update))
                }
            }
        }
    }
}
