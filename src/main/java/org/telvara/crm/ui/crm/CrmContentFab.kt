/*
 * Shows a floating action button that opens the view model's create-object dialog, but only while
 * details is non-null; otherwise nothing is drawn.
 */
package org.telvara.crm.ui.crm

import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import org.telvara.crm.model.CrmDetails

internal class CrmContentFab(
  private val details: CrmDetails?,
  private val viewModel: CrmViewModel,
) {
  @Composable
  operator fun invoke() {
    if (details != null) {
      FloatingActionButton(
        onClick = {
          viewModel.showCreateObjectDialog()
        },
        content = ComposableSingletonsCrmScreen.createIcon,
      )
    }
  }
}
