/*
 * Lists the server's settings grouped by section, lets the user edit any value in a one-field
 * dialog, and resets changed values after a confirmation. Two remembered fields hold the setting
 * being edited or reset. A non-null value opens the matching dialog, and each dialog sets its
 * field back to null when it closes. Saving and resetting go to SystemSettingsViewModel, which
 * replaces the list with the server's reply.
 */
package org.telvara.settings.ui.systemsettings

import androidx.compose.foundation.clickable
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.settings.R
import org.telvara.settings.api.SystemSetting
import org.telvara.settings.ui.FieldsDialog
import org.telvara.settings.ui.SettingsPage
import org.telvara.settings.ui.home.SectionHeading

@Composable
fun SystemSettingsScreen(onBack: () -> Unit, viewModel: SystemSettingsViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    val editing = remember { mutableStateOf<SystemSetting?>(null) }
    val resetting = remember { mutableStateOf<SystemSetting?>(null) }
    SettingsPage(stringResource(R.string.system_settings_title), onBack, state.value.error) {
        if (state.value.settings.isEmpty()) item { Text(stringResource(R.string.system_settings_empty)) }
        // groupBy keeps sections in the order they first appear in the list. The "section:" prefix
        // keeps heading keys apart from setting keys, which are the bare setting names.
        state.value.settings.groupBy { it.section }.forEach { (section, settings) ->
            item(key = "section:$section") { SectionHeading(section.replaceFirstChar { it.uppercase() }) }
            settings.forEach { s ->
                item(key = s.name) {
                    ListItem(
                        headlineContent = { Text(s.name) },
                        supportingContent = { Text(s.value) },
                        trailingContent = {
                            if (s.value != s.default) {
                                // Reset is offered only while the value differs from the default.
                                TextButton(onClick = { resetting.value = s }) { Text(stringResource(R.string.system_settings_reset)) }
                            }
                        },
                        modifier = Modifier.clickable { editing.value = s },
                    )
                }
            }
        }
    }
    // The dialog has one field, labelled with the setting's name and prefilled with its current
    // value. It closes as soon as set is called, before the server has replied.
    editing.value?.let { s ->
        FieldsDialog(
            s.name, listOf(s.name), stringResource(R.string.system_settings_save),
            { viewModel.set(s.name, it[0]); editing.value = null }, { editing.value = null }, listOf(s.value),
        )
    }
    // The message names the setting and the default value it will return to.
    resetting.value?.let { s ->
        ConfirmDialog(
            title = stringResource(R.string.system_settings_reset_title),
            message = stringResource(R.string.system_settings_reset_message, s.name, s.default),
            confirmLabel = stringResource(R.string.system_settings_reset),
            onConfirm = { viewModel.reset(s.name); resetting.value = null },
            onDismiss = { resetting.value = null },
        )
    }
}
