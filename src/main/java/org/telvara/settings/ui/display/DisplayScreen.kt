/*
 * Builds the display settings page: a two-column grid of themes, then one preference row for each
 * entry of DISPLAY_SPECS. The theme list, the active theme and setTheme come from the
 * activity-scoped AppBootstrapViewModel. The format preferences are read and written through the
 * screen's own DisplayViewModel. The page shows the screen's error first and falls back to the
 * gate's.
 */
package org.telvara.settings.ui.display

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.i18n.ThemeInfo
import org.telvara.android.ui.AppBootstrapViewModel
import org.telvara.settings.R
import org.telvara.settings.ui.SettingsPage
import org.telvara.settings.ui.preferences.PrefRow
import org.telvara.settings.ui.preferences.PrefSpec

/** A theme to pick; the active one is drawn in the primary colour. */
@Composable
fun ThemeCard(theme: ThemeInfo, isActive: Boolean, onClick: () -> Unit) {
    // Shows the theme id when the name is empty; the active theme gets the primaryContainer
    // colour, the others the default card colours.
    Card(
        modifier = Modifier.fillMaxWidth().padding(4.dp).clickable(onClick = onClick),
        colors = if (isActive) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer) else CardDefaults.cardColors(),
    ) { Text(theme.name.ifEmpty { theme.id }, Modifier.padding(16.dp)) }
}

/**
 * Each spec pairs a stored key with its label and a list of choices as value-to-label pairs. The
 * date choices are labelled with a sample date written in each pattern.
 */
val DISPLAY_SPECS = listOf(
    PrefSpec("date_format", "Date format", listOf("auto" to "Automatic", "yyyy-MM-dd" to "2025-01-31", "dd/MM/yyyy" to "31/01/2025", "MM/dd/yyyy" to "01/31/2025")),
    PrefSpec("time_format", "Time format", listOf("auto" to "Automatic", "24h" to "24-hour", "12h" to "12-hour")),
    PrefSpec("timestamp_display", "Timestamps", listOf("absolute" to "Date and time", "relative" to "Time ago")),
    PrefSpec("background", "Tinted background", listOf("on" to "On", "off" to "Off")),
)

/** The display preferences, and the themes to choose from ([gate] is the app's, which owns the theme). */
@Composable
fun DisplayScreen(
    onBack: () -> Unit,
    viewModel: DisplayViewModel = hiltViewModel(),
    gate: AppBootstrapViewModel = hiltViewModel(LocalActivity.current as ComponentActivity),
) {
    val state = viewModel.uiState.collectAsState()
    // The gate is resolved against the activity, so this is the same instance other screens in
    // that activity get, not one scoped to this screen.
    val theme = gate.theme.collectAsState().value
    // The screen's error wins, and the gate's error is shown only when the screen has none.
    SettingsPage(stringResource(R.string.settings_home_display), onBack, state.value.error ?: gate.error.collectAsState().value) {
        item {
            // A lazy grid inside a lazy list must have a bounded height, hence the 480 dp cap;
            // themes beyond that scroll inside the grid.
            LazyVerticalGrid(GridCells.Fixed(2), Modifier.heightIn(max = 480.dp)) {
                // For each theme index, passes the grid scope, the index, the full list, the
                // active id and gate::setTheme to ThemeGridItem5.
                items(theme.themes.size) { ThemeGridItem5(this, it, theme.themes, theme.id, gate::setTheme) }
            }
        }
        // Rows are keyed by preference key. A key with no stored value is passed to PrefRow as an
        // empty string.
        items(DISPLAY_SPECS, key = { it.key }) { spec ->
            PrefRow(spec, state.value.values[spec.key].orEmpty(), PrefValueSetter1(viewModel, spec))
            HorizontalDivider()
        }
    }
}
