/*
 * Keeps every argument of the CRM screen call as a field, so the same call can be made again later
 * through a Function2 that takes a Composer and an Int.
 */
package org.telvara.crm.ui.crm

import androidx.compose.runtime.Composer
import org.telvara.crm.ui.crmlist.CrmListViewModel

// Re-runs the CRM screen with its captured arguments when its scope is recomposed.
class CrmScreenRestart(
  private val crmId: String,
  private val onOpenCrm: (String) -> Unit,
  private val onOpenDrawer: () -> Unit,
  private val onSettings: (String) -> Unit,
  private val onDesign: (String) -> Unit,
  private val onOpenNotifications: () -> Unit,
  private val onBack: () -> Unit,
  private val searchQuery: String,
  private val viewModel: CrmListViewModel,
  private val changedFlags: Int,
  private val defaultFlags: Int,
) : Function2<Composer?, Int?, Unit> {
  /**
   * Forwards the captured values in their fixed order to crmScreenContent. changedFlags and
   * defaultFlags are set once at construction, while composer and changed come fresh with each
   * call.
   */
  override fun invoke(composer: Composer?, changed: Int?) {
    crmScreenContent(crmId, onOpenCrm, onOpenDrawer, onSettings, onDesign, onOpenNotifications,
        onBack, searchQuery, viewModel, changedFlags, defaultFlags, composer, changed)
  }
}
