/*
 * Renders the theme at index as a ThemeCard, marked active when its id equals currentThemeId, and
 * calls onPick with that id when the card is clicked.
 */
package org.telvara.settings.ui.display

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.android.i18n.ThemeInfo

@Composable
internal fun ThemeGridItem5(
  scope: LazyGridItemScope,
  index: Int,
  items: List<ThemeInfo>,
  currentThemeId: String,
  onPick: (String) -> Unit,
) {
  val theme = items[index]
  val isActive = theme.id == currentThemeId
  // Keyed on onPick and theme, so recompositions reuse one click callback instance.
  val onClick = remember(onPick, theme) {
    ThemePickAction(onPick, theme)
  }
  ThemeCard(theme, isActive, onClick)
}
