/*
 * Renders the user's preferences as dropdown rows built from a fixed table of specs and reads
 * their current values from UserSettingsViewModel. A change to the language goes to the app-wide
 * AppBootstrapViewModel; every other key goes to UserSettingsViewModel.set.
 */
package org.telvara.settings.ui.preferences

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.AppBootstrapViewModel
import org.telvara.settings.R
import org.telvara.settings.ui.SettingsPage

/** One preference: its [key], what the row says, and the values offered (value to label). */
data class PrefSpec(val key: String, val label: String, val options: List<Pair<String, String>>)

/** A preference row: its label and current value; a tap offers the other values. */
@Composable
fun PrefRow(spec: PrefSpec, value: String, onChange: (String) -> Unit) {
    /**
     * Whether this row's menu is open; it is remembered per row and closes on dismiss or on a
     * choice.
     */
    val open = remember { mutableStateOf(false) }
    /**
     * The supporting text is the label of the option that matches value. An unknown value such as
     * "es" shows as itself. An empty value shows the first option's label, so an unset language
     * reads "Automatic"; this means options must not be empty.
     */
    ListItem(
        headlineContent = { Text(spec.label) },
        supportingContent = { Text(spec.options.firstOrNull { it.first == value }?.second ?: value.ifEmpty { spec.options.first().second }) },
        trailingContent = {
            DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                // Every option is listed, the current one included; a tap closes the menu before
                // passing the value up.
                spec.options.forEach { (v, label) ->
                    DropdownMenuItem(text = { Text(label) }, onClick = { open.value = false; onChange(v) })
                }
            }
        },
        modifier = Modifier.clickable { open.value = true },
    )
}

/**
 * Rows appear in this order. Each key is both the preference name sent on change and the list item
 * key, so keys must be unique.
 */
val PREFERENCE_SPECS = listOf(
    PrefSpec("language", "Language", listOf("auto" to "Automatic", "en" to "English", "de" to "Deutsch", "fr" to "Français")),
    PrefSpec(
        "timezone",
        "Time zone",
        listOf("auto" to "Automatic", "UTC" to "UTC", "Europe/London" to "London", "Europe/Berlin" to "Berlin", "America/New_York" to "New York"),
    ),
    PrefSpec("week_start", "Week starts on", listOf("monday" to "Monday", "sunday" to "Sunday", "saturday" to "Saturday")),
)

/** The user's preferences; the language is set through [gate], the app's, which recreates the activity in it. */
@Composable
fun PreferencesScreen(
    onBack: () -> Unit,
    viewModel: UserSettingsViewModel = hiltViewModel(),
    gate: AppBootstrapViewModel = hiltViewModel(LocalActivity.current as ComponentActivity),
) {
    val state = viewModel.uiState.collectAsState()
    // The view model's error wins; the gate's error shows only while the view model has none.
    SettingsPage(stringResource(R.string.settings_home_preferences), onBack, state.value.error ?: gate.error.collectAsState().value) {
        // A key missing from the loaded values is passed as an empty string, which PrefRow shows
        // as its first option.
        items(PREFERENCE_SPECS, key = { it.key }) { spec ->
            PrefRow(spec, state.value.values[spec.key].orEmpty()) { if (spec.key == "language") gate.setLanguage(it) else viewModel.set(spec.key, it) }
            HorizontalDivider()
        }
    }
}
