/*
 * Renders the CRM screen body as one column: a tab row for the CRM's views, an optional search and
 * filter bar, then a single body chosen from loading, not-found, error or the objects themselves.
 * All displayed state comes from uiState, details and activeView. Every user action is sent back
 * through viewModel calls rather than changing local state. The column feeds its vertical drags
 * into a scroll state supplied by the caller.
 */
package org.telvara.crm.ui.crm

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlin.ranges.coerceAtLeast

import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.NotFoundState
import org.telvara.crm.R
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmView
import org.telvara.crm.ui.board.BoardView
import org.telvara.crm.ui.tree.TreeView

/**
 * Being a BoxScope extension, this can only be called from inside a Box.
 */
@Composable
private fun BoxScope.CrmContentPullToRefreshBox(uiState: CrmUiState, details: CrmDetails?, activeView: CrmView?, viewModel: CrmViewModel, showSearch: Boolean, passThroughVerticalScroll: ScrollableState, onOpenDrawer: () -> Unit) {
    // Modifier.scrollable only detects drags and passes their deltas to the given state; it does
    // not move this column's content.
    Column(
        Modifier
            .fillMaxSize()
            .scrollable(
                state = passThroughVerticalScroll,
                orientation = Orientation.Vertical,
            ),
    ) {
        // The tab row appears only once details have loaded and contain at least one view.
        if (details != null && details.views.isNotEmpty()) {
            // indexOfFirst gives -1 when activeViewId matches no view. coerceAtLeast(0) turns that
            // into the first tab, so with views [A, B] and an unknown id, tab 0 is highlighted.
            val selectedIndex = details.views.indexOfFirst { it.id == uiState.activeViewId }.coerceAtLeast(0)
            ScrollableTabRow(selectedTabIndex = selectedIndex, edgePadding = 16.dp) {
                details.views.forEachIndexed { index, view ->
                    Tab(
                        selected = index == selectedIndex,
                        onClick = { viewModel.selectView(view.id) },
                        text = { Text(view.name) },
                    )
                }
            }
        }
        if (showSearch) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The field shows uiState.searchQuery, so typed text appears only after the
                    // view model writes it back into that state.
                    OutlinedTextField(value = uiState.searchQuery, onValueChange = { viewModel.updateSearchQuery(it) }, modifier = Modifier.weight(1f), placeholder = { Text(stringResource(R.string.crm_search)) }, singleLine = true)
                    Spacer(Modifier.width(8.dp))
                    FilterChip(
                        selected = uiState.watchedOnly,
                        onClick = { viewModel.toggleWatchedOnly() },
                        label = { Text(stringResource(R.string.crm_watched)) },
                        leadingIcon = if (uiState.watchedOnly) {
                            { Icon(Icons.Filled.Check, contentDescription = null) }
                        } else {
                            null
                        },
                    )
                }
                // Sorting is offered only when a view is active.
                if (activeView != null) {
                    Spacer(Modifier.height(8.dp))
                    SortRow(viewModel)
                }
            }
        }
        when {
            // Branch order matters. Loading and error screens replace the body only while details
            // is null, so a reload or a later error leaves already loaded content on screen.
            uiState.isLoading && details == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // This case comes before the general error case so that a NotFoundError gets its own
            // screen; its back action opens the drawer.
            uiState.error is MochiError.NotFoundError && details == null ->
                NotFoundState(stringResource(R.string.crm_not_found), onBack = onOpenDrawer)
            uiState.error != null && details == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(userMessage(uiState.error!!), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyLarge) }
            details != null -> {
                // The board receives the unfiltered uiState.objects, while the tree receives
                // viewModel.filteredObjects, so the search and watched filter change only the
                // tree.
                val filtered = viewModel.filteredObjects
                val allObjects = uiState.objects
                // Any viewtype other than the exact string "board", or a null activeView, falls
                // through to the tree.
                if (activeView?.viewtype == "board") {
                    BoardView(
                        objects = allObjects,
                        view = activeView,
                        viewModel = viewModel,
                        onObjectClick = { viewModel.selectObject(it) },
                        onCreateObject = { classId, parent, initial ->
                            viewModel.createObject(classId, "", parent.ifBlank { null }, initial)
                        },
                    )
                } else {
                    TreeView(filtered, activeView, viewModel, onObjectClick = { viewModel.selectObject(it) })
                }
            }
        }
    }
}
