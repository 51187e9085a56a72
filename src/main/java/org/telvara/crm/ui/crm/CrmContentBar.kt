/*
 * Builds the trailing actions of the CRM top bar inside a RowScope: a notification bell, a search
 * toggle and an overflow menu with two entries. Whether search and the menu are shown lives in two
 * MutableState holders passed in by the caller, so the caller owns and reads that state while this
 * class only flips it. Each menu entry closes the menu first and then passes the view model's
 * crmId to its navigation callback.
 */
package org.telvara.crm.ui.crm

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import org.telvara.android.ui.components.NotificationBell
import org.telvara.crm.R

internal class CrmContentBar(
  private val onOpenNotifications: () -> Unit,
  private val showSearch: MutableState<Boolean>,
  private val showOverflow: MutableState<Boolean>,
  private val onSettings: (String) -> Unit,
  private val viewModel: CrmViewModel,
  private val onDesign: (String) -> Unit,
) {
  /**
   * Declared as a RowScope extension, so it can only be invoked from inside a row, where the three
   * controls are laid out side by side.
   */
  @Composable
  operator fun RowScope.invoke() {
    NotificationBell(onOpenNotifications)
    // Each tap inverts showSearch, so the same button both opens and closes search.
    IconButton(
      onClick = {
        val searchState = showSearch
        searchState.value = !showSearch.value
      },
    ) {
      // The icon mirrors the state: Close while search is shown, Search otherwise.
      val searchIcon = if (showSearch.value) {
        Icons.Default.Close
      } else {
        Icons.Default.Search
      }
      Icon(
        imageVector = searchIcon,
        contentDescription = stringResource(R.string.crm_search),
      )
    }
    // The Box gives the DropdownMenu an anchor, so the menu opens at the overflow button.
    Box(
      contentAlignment = Alignment.TopStart,
    ) {
      // This button only ever sets the state to true; the menu is closed by dismissal or by
      // choosing an entry.
      IconButton(
        onClick = {
          val overflowState = showOverflow
          overflowState.value = true
        },
        content = ComposableSingletonsCrmScreen.moreIcon,
      )
      DropdownMenu(
        expanded = showOverflow.value,
        onDismissRequest = {
          val overflowState = showOverflow
          overflowState.value = false
        },
      ) {
        // The menu is closed before onSettings runs, so it is not still expanded if this bar stays
        // on screen.
        DropdownMenuItem(
          text = ComposableSingletonsCrmScreen.settingsText,
          onClick = {
            val overflowState = showOverflow
            overflowState.value = false
            onSettings(viewModel.crmId)
          },
          leadingIcon = ComposableSingletonsCrmScreen.settingsIcon,
        )
        DropdownMenuItem(
          text = ComposableSingletonsCrmScreen.designText,
          onClick = {
            val overflowState = showOverflow
            overflowState.value = false
            onDesign(viewModel.crmId)
          },
          leadingIcon = ComposableSingletonsCrmScreen.designIcon,
        )
      }
    }
  }
}
