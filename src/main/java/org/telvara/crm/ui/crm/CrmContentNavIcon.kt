/*
 * Draws a menu icon button whose click calls onOpenDrawer directly, with no state of its own.
 */
package org.telvara.crm.ui.crm

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class CrmContentNavIcon(
  private val onOpenDrawer: () -> Unit,
) {
  @Composable
  operator fun invoke() {
    IconButton(
      onClick = onOpenDrawer,
      content = ComposableSingletonsCrmScreen.menuIcon,
    )
  }
}
