/*
 * DesignScreen collects the view model's state, holds the selected tab index and wraps the content
 * in a pull-to-refresh box that calls refresh. Its indicator shows only when a reload runs while
 * project details are already present; the first load shows a centered spinner instead. The
 * content picks one view on each composition in a fixed order: spinner, error text, field detail,
 * class detail, then the tab row with the classes or views tab. Drilling down and going back only
 * set or clear the selected class and field ids through the view model, so the state alone decides
 * which level is shown.
 */
package org.telvara.projects.ui.design

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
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
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.telvara.android.api.userMessage
import org.telvara.projects.R

// Content of the design screen's pull-to-refresh box: loading, error, field/class details or the tabs.
@Composable
private fun BoxScope.DesignScreenPullToRefreshContent(
    viewModel: DesignViewModel,
    uiState: State<DesignUiState>,
    selectedTab: MutableIntState,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        when {
            // Checked first, so a first load that also carries an error still shows the spinner;
            // once details exist, reloads keep them on screen.
            uiState.value.isLoading && uiState.value.projectDetails == null -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }

            // An error that arrives after details have loaded falls through to the details branch
            // and is not shown here.
            uiState.value.error != null && uiState.value.projectDetails == null -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = uiState.value.error!!.userMessage(),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }

            uiState.value.projectDetails != null -> {
                val project = uiState.value.projectDetails!!

                when {
                    // Needs both ids; a field id without a class id skips both detail branches and
                    // shows the tabs.
                    uiState.value.selectedFieldId != null &&
                            uiState.value.selectedClassId != null -> {
                        val classId = uiState.value.selectedClassId!!
                        val fieldId = uiState.value.selectedFieldId!!
                        // fields and options are maps keyed by class id, and options then by field
                        // id; a missing key yields null or an empty list.
                        val field = project.fields[classId]?.find { it.id == fieldId }
                        val options = project.options[classId]?.get(fieldId) ?: emptyList()
                        // With no matching field, this branch renders nothing rather than falling
                        // back to the class detail.
                        if (field != null) {
                            // Back clears only the field id, so the still-selected class id brings
                            // the class detail back.
                            FieldDetailScreen(
                                classId = classId,
                                field = field,
                                options = options,
                                viewModel = viewModel,
                                onBack = { viewModel.selectField(null) },
                            )
                        }
                    }

                    uiState.value.selectedClassId != null -> {
                        val classId = uiState.value.selectedClassId!!
                        val projectClass = project.classes.find { it.id == classId }
                        val fields = project.fields[classId] ?: emptyList()
                        // hierarchy, like fields, defaults to empty when the class id has no
                        // entry.
                        val hierarchy = project.hierarchy[classId] ?: emptyList()
                        if (projectClass != null) {
                            // Clicking a field keeps the class id and sets the field id, which
                            // makes the branch above match on the next composition.
                            ClassDetailScreen(
                                projectClass = projectClass,
                                fields = fields,
                                hierarchy = hierarchy,
                                allClasses = project.classes,
                                viewModel = viewModel,
                                onBack = { viewModel.selectClass(null) },
                                onFieldClick = { fieldId -> viewModel.selectField(fieldId) },
                            )
                        }
                    }

                    else -> {
                        // Title order must match the indices in the when below: 0 is classes, 1 is
                        // views.
                        val tabs = listOf(
                            stringResource(R.string.projects_design_tab_classes),
                            stringResource(R.string.projects_design_tab_views),
                        )
                        TabRow(
                            selectedTabIndex = selectedTab.intValue,
                            tabs = {
                                val selected = selectedTab.intValue
                                tabs.forEachIndexed { i, title ->
                                    Tab(
                                        selected = i == selected,
                                        onClick = { selectedTab.intValue = i },
                                        text = { Text(title) },
                                    )
                                }
                            },
                        )
                        // Any other index renders only the tab row.
                        when (selectedTab.intValue) {
                            0 -> ClassesTab(
                                classes = project.classes,
                                viewModel = viewModel,
                                onClassClick = { classId -> viewModel.selectClass(classId) },
                            )
                            1 -> ViewsTab(
                                views = project.views,
                                classes = project.classes,
                                fields = project.fields,
                                viewModel = viewModel,
                            )
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}

/** A project's design: classes with their fields, and views. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DesignScreen(onBack: () -> Unit, viewModel: DesignViewModel = hiltViewModel()) {
    // The State object itself is passed down, so the child reads the current value on each
    // recomposition.
    val uiState = viewModel.uiState.collectAsState()
    // Remembered here rather than in the content, so the chosen tab survives moving into and out
    // of the detail views as long as DesignScreen stays composed; remember does not keep it across
    // configuration changes.
    val selectedTab = remember { mutableIntStateOf(0) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.projects_design)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back)) }
                },
            )
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = uiState.value.isLoading && uiState.value.projectDetails != null,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // Called inside the box's content so it gets BoxScope, which its receiver requires.
            DesignScreenPullToRefreshContent(viewModel, uiState, selectedTab)
        }
    }
}
