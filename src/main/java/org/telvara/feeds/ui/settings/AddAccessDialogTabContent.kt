/*
 * Draws two tabs, labelled from the users and groups string resources, against a shared
 * selected-tab index. Tab 0 and tab 1 each show as selected when that index matches theirs.
 */
package org.telvara.feeds.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.telvara.feeds.R

/**
 * Implementing the composable function type lets an instance be passed wherever a composable
 * lambda is expected.
 */
internal class AddAccessDialogTabContent(
    private val selectedTabState: MutableState<Int>,
    private val selectedSubjectState: MutableState<String>,
    private val selectedNameState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Switching tabs clears any subject picked on the other tab.
        val selTab = selectedTabState
        val selSubj = selectedSubjectState
        val selName = selectedNameState
        // Both handlers set the index first and then clear subject and name, even when the tapped
        // tab is already selected.
        androidx.compose.material3.Tab(
            selected = selTab.value == 0,
            onClick = {
                selTab.value = 0
                selSubj.value = ""
                selName.value = ""
            },
            text = { Text(stringResource(R.string.feeds_access_users)) },
        )
        androidx.compose.material3.Tab(
            selected = selTab.value == 1,
            onClick = {
                selTab.value = 1
                selSubj.value = ""
                selName.value = ""
            },
            text = { Text(stringResource(R.string.feeds_access_groups)) },
        )
    }
}
