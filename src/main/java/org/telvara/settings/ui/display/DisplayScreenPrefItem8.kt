/*
 * Renders the preference at index as a PrefRow followed by a divider, with edits passed to the
 * view model through PrefValueSetter2.
 */
package org.telvara.settings.ui.display

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.telvara.settings.ui.preferences.PrefRow
import org.telvara.settings.ui.preferences.PrefSpec

@Composable
private fun DisplayScreenPrefItem8(
  scope: LazyItemScope,
  index: Int,
  items: List<PrefSpec>,
  viewModel: DisplayViewModel,
  uiState: State<DisplayUiState>,
) {
  val spec = items[index]
  // A key with no entry in the values map shows as an empty string.
  val value = uiState.value.values[spec.key] ?: ""
  // Keyed on viewModel and spec, so recompositions reuse one callback instance until either of
  // them changes.
  val onChange = remember(viewModel, spec) {
    PrefValueSetter2(viewModel, spec)
  }
  PrefRow(spec, value, onChange)
  HorizontalDivider()
}
