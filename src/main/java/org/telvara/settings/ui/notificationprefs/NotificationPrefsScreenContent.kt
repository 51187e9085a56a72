/*
 * Renders the notification preferences screen as a two-tab row over a body chosen from the UI
 * state, with an optional banner on top. Tab changes, tests, destination toggles and topic edits
 * call the view model. Requests to create, edit or delete a category, and banner dismissal, only
 * write to the mutable holders the caller passes in.
 */
package org.telvara.settings.ui.notificationprefs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.api.userMessage
import org.telvara.settings.R
import org.telvara.settings.api.NotifCategory

@Composable
internal fun NotificationPrefsScreenContent(
        innerPadding: PaddingValues,
        viewModel: NotificationPrefsViewModel,
        stateDelegate: State<NotificationPrefsUiState>,
        creatingDelegate: MutableState<Boolean>,
        editingDelegate: MutableState<NotifCategory?>,
        deletingDelegate: MutableState<NotifCategory?>,
        snackDelegate: MutableState<String?>
) {
    // The banner is a later child of this Box, so it is drawn over the column.
    Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Read once and reused by the tab row and the body, so both agree on the selected tab.
            val tab = stateDelegate.value.tab

            // Only CATEGORIES maps to index 0, and any other tab maps to 1, matching the order of
            // the two Tab children.
            TabRow(
                    selectedTabIndex = if (tab == NotifTab.CATEGORIES) 0 else 1,
            ) {
                Tab(
                        selected = tab == NotifTab.CATEGORIES,
                        onClick = { viewModel.setTab(NotifTab.CATEGORIES) },
                        text = { Text(stringResource(R.string.notifprefs_tab_categories)) }
                )
                Tab(
                        selected = tab == NotifTab.TOPICS,
                        onClick = { viewModel.setTab(NotifTab.TOPICS) },
                        text = { Text(stringResource(R.string.notifprefs_tab_topics)) }
                )
            }

            when {
                // Branches are checked in order: loading wins over an error, and an error wins
                // over either list. For example, isLoading true with a non-null error shows only
                // the spinner.
                stateDelegate.value.isLoading -> {
                    Box(modifier = Modifier.fillMaxSize()) {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    }
                }
                stateDelegate.value.error != null -> {
                    Text(
                            stateDelegate.value.error!!.userMessage(),
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.padding(16.dp)
                    )
                }
                tab == NotifTab.CATEGORIES -> {
                    // Create, edit and delete only set the caller's holders, to true or to the
                    // chosen category, and open nothing here.
                    CategoriesList(
                            categories = stateDelegate.value.categories,
                            available = stateDelegate.value.available,
                            onCreate = { creatingDelegate.value = true },
                            onEdit = { editingDelegate.value = it },
                            onDelete = { deletingDelegate.value = it },
                            onTest = { viewModel.testCategory(it) },
                            onToggleDestination = { cat, dest, on ->
                                viewModel.toggleDestination(cat, dest, on)
                            },
                    )
                }
                else -> {
                    // Topics get the same category list so each can be shown and assigned by
                    // category id.
                    TopicsList(
                            topics = stateDelegate.value.topics,
                            categories = stateDelegate.value.categories,
                            onAssign = { topic, catId -> viewModel.setTopicCategory(topic, catId) },
                            onDelete = { viewModel.removeTopic(it) }
                    )
                }
            }
        }

        // Snackbar equivalent — simple banner
        if (snackDelegate.value != null) {
            // The !! relies on the null check just above. Dismissing writes null back, which hides
            // the banner on the next recomposition.
            SnackBanner(message = snackDelegate.value!!, onDismiss = { snackDelegate.value = null })
        }
    }
}
