/*
 * Draws a project screen's body inside a Box: an optional row of tabs for the project's views, an
 * optional search and filter bar, then a loading spinner, an error, or the filtered objects as a
 * board or a tree. The class holds the state and callbacks given by its caller and exposes them
 * through a composable invoke on BoxScope, so it must be called from within a Box. Every read goes
 * through uiState.value, so state changes recompose the body, and user actions go straight to
 * ProjectViewModel methods.
 */
package org.telvara.projects.ui.project

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.NotFoundState
import org.telvara.projects.R

class PullToRefreshContent(
    private val passThroughVerticalScroll: androidx.compose.foundation.gestures.ScrollableState,
    private val details: org.telvara.projects.model.ProjectDetails?,
    private val onOpenDrawer: () -> Unit,
    private val viewModel: ProjectViewModel,
    private val activeView: org.telvara.projects.model.ProjectView?,
    private val uiState: androidx.compose.runtime.State<org.telvara.projects.ui.project.ProjectUiState>,
    private val showSearch: androidx.compose.runtime.MutableState<Boolean>,
) {
    @androidx.compose.runtime.Composable
    operator fun BoxScope.invoke() {
        val viewModel = viewModel
        val details = details
        val activeView = activeView
        val uiState = uiState
        // The scrollable modifier feeds vertical drags anywhere in the column into
        // passThroughVerticalScroll. The modifier does not move the column's own content.
        Column(
        modifier = Modifier
            .fillMaxSize()
            .scrollable(
                state = passThroughVerticalScroll,
                orientation = Orientation.Vertical,
            ),
    ) {
        // Tabs
        if (details != null && details.views.isNotEmpty()) {
            // indexOfFirst returns -1 when activeViewId matches no view, for example a null id.
            // coerceAtLeast(0) turns that into the first tab. With views [a, b] and an active id
            // of c, the result is -1, which becomes 0.
            val selectedTabIndex = details.views
                .indexOfFirst { it.id == uiState.value.activeViewId }
                .coerceAtLeast(0)

            androidx.compose.material3.ScrollableTabRow(
                selectedTabIndex = selectedTabIndex,
                edgePadding = 16.dp,
            ) {
                // Views of type "board" and "list" show a localized type name, and any other type
                // shows the view's own name. Tapping a tab hands its id to selectView, and the new
                // activeViewId then moves the selection on the next recomposition.
                details.views.forEachIndexed { index, view ->
                    Tab(
                        selected = selectedTabIndex == index,
                        onClick = { viewModel.selectView(view.id) },
                        text = {
                            Text(
                                text = when (view.viewtype) {
                                    "board" -> stringResource(R.string.projects_views_type_board)
                                    "list" -> stringResource(R.string.projects_views_type_list)
                                    else -> view.name
                                },
                            )
                        },
                    )
                }
            }
        }

        // Search bar
        if (showSearch.value) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the text field all the width the chip and spacer leave
                    // free.
                    OutlinedTextField(
                        value = uiState.value.searchQuery,
                        onValueChange = viewModel::updateSearchQuery,
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(stringResource(R.string.projects_search)) },
                        singleLine = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    FilterChip(
                        selected = uiState.value.watchedOnly,
                        onClick = viewModel::toggleWatchedOnly,
                        label = { Text(stringResource(R.string.projects_watched)) },
                        leadingIcon = if (uiState.value.watchedOnly) {
                            { Icon(Icons.Default.Check, contentDescription = null) }
                        } else {
                            null
                        },
                    )
                }
                // Sort options
                if (activeView != null) {
                    Spacer(Modifier.height(8.dp))
                    SortRow(viewModel)
                }
            }
        }

        // Content
        when {
            // The first matching branch wins, so this order matters. The spinner shows only before
            // details exist, so a reload that already has details keeps showing content.
            uiState.value.isLoading && details == null -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }

            // This branch is tested before the generic error branch so a missing project gets its
            // own state. Its back action opens the drawer.
            uiState.value.error is MochiError.NotFoundError && details == null -> {
                NotFoundState(
                    title = stringResource(R.string.projects_project_not_found),
                    onBack = onOpenDrawer,
                )
            }

            uiState.value.error != null && details == null -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The !! holds because the branch guard has just checked that error is not
                    // null.
                    Text(
                        text = uiState.value.error!!.userMessage(),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }

            // Once details exist, loading and error flags no longer hide the content.
            details != null -> {
                val filteredObjects = viewModel.getFilteredObjects()
                // Only the "board" view type uses BoardView, which also gets a callback for
                // creating objects. Every other type, including a null activeView, falls through
                // to TreeView. Both views get the same filtered list.
                when (activeView?.viewtype) {
                    "board" -> org.telvara.projects.ui.board.BoardView(
                        objects = filteredObjects,
                        view = activeView,
                        viewModel = viewModel,
                        onObjectClick = viewModel::selectObject,
                        onCreateObject = { classId, title, values ->
                            viewModel.createObject(classId, title, initialValues = values)
                        },
                    )
                    else -> org.telvara.projects.ui.tree.TreeView(
                        objects = filteredObjects,
                        view = activeView,
                        viewModel = viewModel,
                        onObjectClick = viewModel::selectObject,
                    )
                }
            }
        }
    }
    }
}
