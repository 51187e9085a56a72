/*
 * Shows the given view's name on a single line, cut off with an ellipsis when it does not fit the
 * available width.
 */
package org.telvara.crm.ui.crm

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import org.telvara.crm.model.CrmView

internal class CrmContentViewName(
  private val view: CrmView,
) {
  @Composable
  operator fun invoke() {
    Text(
      text = view.name,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
    )
  }
}
