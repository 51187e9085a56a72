/*
 * Draws the Categories and Topics tabs, marking one selected by comparing the state's current tab,
 * and reports clicks to the view model through setTab.
 */
package org.telvara.settings.ui.notificationprefs

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Categories / Topics tab row. */
@Composable
private fun TabsRow(
    viewModel: NotificationPrefsViewModel,
    stateDelegate: State<NotificationPrefsUiState>,
) {
    // Selection is read from stateDelegate.value, so it follows whatever tab the view model last
    // set; clicking the selected tab still calls setTab.
    Tab(
        selected = stateDelegate.value.tab == NotifTab.CATEGORIES,
        onClick = { viewModel.setTab(NotifTab.CATEGORIES) },
        text = { Text(Strings.notificationsTabCategories) },
    )
    Tab(
        selected = stateDelegate.value.tab == NotifTab.TOPICS,
        onClick = { viewModel.setTab(NotifTab.TOPICS) },
        text = { Text(Strings.notificationsTabTopics) },
    )
}
