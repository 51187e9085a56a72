/*
 * Renders the design screen body in a full-size column, picking one view from the UI state: a
 * centered spinner during a first load, a centered error when loading failed with no data, or,
 * once CRM details exist, a drill-down. A selected field plus class opens the field detail, a
 * class alone opens the class detail, and otherwise a two-tab row switches between the class and
 * view lists. Selection lives in the view model and the tab index in the caller's MutableIntState;
 * back callbacks clear the selection one level at a time.
 */
package org.telvara.crm.ui.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.telvara.android.api.userMessage
import org.telvara.crm.R

@Composable
internal fun BoxScope.DesignScreenBoxContent(
    state: DesignUiState,
    selectedTab: MutableIntState,
    viewModel: DesignViewModel,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        when {
            // The spinner takes over only when no details are held, so a reload over existing
            // details falls through to the content branch; loading is checked before the error.
            state.isLoading && state.crmDetails == null -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            // An error that arrives while details are already held does not replace the content.
            state.error != null && state.crmDetails == null -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = state.error.userMessage(),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            // With no details, no loading and no error, the column stays empty.
            state.crmDetails != null -> {
                val details = state.crmDetails

                val selectedField = state.selectedFieldId
                val selectedClass = state.selectedClassId

                // A field id without a class id is ignored here and the tabs are shown.
                if (selectedField != null && selectedClass != null) {
                    // Show field detail screen
                    val fieldMap = details.fields[selectedClass].orEmpty()
                    // If the id is not in this class's field list, nothing is drawn for this
                    // branch.
                    val field = fieldMap.find { it.id == selectedField }
                    val optionsByField = details.options[selectedClass].orEmpty()
                    // Options are keyed by class and then by field; a missing key at either level
                    // gives an empty list.
                    val options = optionsByField[selectedField].orEmpty()

                    // Back clears only the field, so the still-selected class brings back its
                    // detail screen.
                    if (field != null) {
                        FieldDetailScreen(
                            classId = selectedClass,
                            field = field,
                            options = options,
                            viewModel = viewModel,
                            onBack = { viewModel.selectField(null) },
                        )
                    }
                } else if (selectedClass != null) {
                    // Show class detail screen
                    val cls = details.classes.find { it.id == selectedClass }
                    val fields = details.fields[selectedClass].orEmpty()
                    val hierarchy = details.hierarchy[selectedClass].orEmpty()

                    // Back clears the class; choosing a field sets the field id and the next
                    // composition takes the branch above.
                    if (cls != null) {
                        ClassDetailScreen(
                            cls = cls,
                            fields = fields,
                            hierarchy = hierarchy,
                            allClasses = details.classes,
                            viewModel = viewModel,
                            onBack = { viewModel.selectClass(null) },
                            onSelectField = { viewModel.selectField(it) },
                        )
                    }
                } else {
                    // Show tabs
                    val tabs = listOf(
                        stringResource(R.string.crm_design_tab_classes),
                        stringResource(R.string.crm_design_tab_views),
                    )

                    TabRow(
                        selectedTabIndex = selectedTab.intValue,
                        tabs = {
                            tabs.forEachIndexed { index, title ->
                                Tab(
                                    selected = selectedTab.intValue == index,
                                    onClick = { selectedTab.intValue = index },
                                    text = { Text(title) },
                                )
                            }
                        },
                    )

                    // Index 0 matches the first tab title and 1 the second; any other value shows
                    // no tab body.
                    when (selectedTab.intValue) {
                        0 -> ClassesTab(
                            classes = details.classes,
                            viewModel = viewModel,
                            onSelectClass = { viewModel.selectClass(it) },
                        )
                        1 -> ViewsTab(
                            views = details.views,
                            classes = details.classes,
                            allClassFields = details.fields,
                            viewModel = viewModel,
                        )
                    }
                }
            }
        }
    }
}
