/*
 * Shows the CRM name on one line, cut off with an ellipsis when it is too long. If details, its
 * crm or the name is null, the loading string resource is shown instead.
 */
package org.telvara.crm.ui.crm

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import org.telvara.crm.R
import org.telvara.crm.model.CrmDetails

internal class CrmContentTitle(
  private val details: CrmDetails?,
) {
  @Composable
  operator fun invoke() {
    val name = details?.crm?.name
    Text(
      text = name ?: stringResource(R.string.crm_loading),
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
    )
  }
}
