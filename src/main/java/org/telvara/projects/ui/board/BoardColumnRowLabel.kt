/*
 * Draws a row option's name as a small label inside a lazy list, using colours and type from the
 * current MaterialTheme.
 */
package org.telvara.projects.ui.board

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.telvara.projects.model.FieldOption

// Lazy list item that shows the name of a row option.
internal class BoardColumnRowLabel(
  private val rowOption: FieldOption,
) {
  @Composable
  fun LazyItemScope.Content() {
    // The padding is 4.dp on every side, and the colour and style follow theme changes because
    // both are read from MaterialTheme.
    Text(
      text = rowOption.name,
      modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.labelMedium,
    )
  }
}
