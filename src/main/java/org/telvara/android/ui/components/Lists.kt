/*
 * Shared Compose pieces for list screens and edit forms. The paging list watches its own scroll
 * state and calls back for the next page once its last item is visible. The save indicator maps a
 * four-state enum to a spinner, tick or error icon beside a label. The pager overlay turns the
 * current page's offset fraction into a 3D rotation. No piece keeps state beyond the scroll
 * position Compose remembers.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.R

/**
 * IDLE makes SaveStatusIndicator draw nothing; each of the other three picks its own text and
 * icon.
 */
enum class SaveStatus { IDLE, SAVING, SAVED, ERROR }

@Composable
fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
        content()
    }
}

@Composable
fun LoadMoreButton(text: String, isLoading: Boolean, onClick: () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        // While loading, the button is replaced by a spinner, so the same page cannot be requested
        // twice by tapping.
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(24.dp))
        } else {
            OutlinedButton(onClick = onClick) { Text(text) }
        }
    }
}

/** A list that asks for more when its last item comes into view, while [hasMore] and not [isLoading]. */
@Composable
fun <T> InfiniteList(
    items: List<T>,
    isLoading: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
    itemContent: @Composable (T) -> Unit,
) {
    val listState = rememberLazyListState()
    // derivedStateOf is re-read on every scroll but notifies readers only when the boolean flips,
    // so the effect below is not restarted on every frame.
    val atEnd by remember {
        derivedStateOf {
            // With nothing laid out, last is -1 and totalItemsCount is 0; -1 >= -1 holds, so an
            // empty list counts as being at its end and asks for a first page.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // Example: with 20 items and index 19 visible, 19 >= 19 is true. The loading spinner
            // row adds one to the total, but no load is asked for while isLoading anyway.
            last >= listState.layoutInfo.totalItemsCount - 1
        }
    }
    // items.size is a key so that, when a short page arrives and the view still sits at the end,
    // the effect runs again and asks for more even though atEnd stayed true.
    LaunchedEffect(atEnd, hasMore, isLoading, items.size) {
        if (atEnd && hasMore && !isLoading) onLoadMore()
    }
    LazyColumn(modifier = modifier.fillMaxSize(), state = listState) {
        items(items) { itemContent(it) }
        // The spinner is an extra lazy item after the data, so it scrolls along with the list.
        if (isLoading) {
            item {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                }
            }
        }
    }
}

@Composable
fun EntityListRow(
    title: String,
    caption: String,
    icon: ImageVector,
    onClick: () -> Unit,
    description: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
) {
    // When onLongClick is null, a long press does nothing, and the row still responds to a plain
    // tap.
    ListItem(
        headlineContent = { Text(title) },
        overlineContent = { Text(caption, style = MaterialTheme.typography.labelSmall) },
        supportingContent = description?.let { { Text(it, maxLines = 2) } },
        leadingContent = { Icon(icon, contentDescription = null) },
        trailingContent = trailing,
        modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick),
    )
}

@Composable
fun SaveStatusIndicator(status: SaveStatus, modifier: Modifier = Modifier) {
    val text = when (status) {
        // IDLE returns from the composable before anything is emitted, so the indicator takes up
        // no space.
        SaveStatus.IDLE -> return
        SaveStatus.SAVING -> stringResource(R.string.common_saving)
        SaveStatus.SAVED -> stringResource(R.string.common_saved)
        SaveStatus.ERROR -> stringResource(R.string.common_save_failed)
    }
    // This colour is shared by the icon and the text; a spinner ignores it.
    val color = if (status == SaveStatus.ERROR) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        when (status) {
            SaveStatus.SAVING -> CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 2.dp)
            // The else branch below can only be ERROR, because IDLE has already returned.
            SaveStatus.SAVED -> Icon(Icons.Default.Check, null, Modifier.size(12.dp), tint = color)
            else -> Icon(Icons.Default.ErrorOutline, null, Modifier.size(12.dp), tint = color)
        }
        Text(text, style = MaterialTheme.typography.labelSmall, color = color)
    }
}

/**
 * Overlay for a vertical pager: while a page is being turned, draws the current page folding
 * away about the edge it leaves by; at rest it draws nothing.
 */
@Composable
fun FlipBook(pagerState: PagerState, pageCount: Int, render: @Composable (Int) -> Unit) {
    // The pager keeps this fraction within -0.5 to 0.5 as it moves away from currentPage; 0 means
    // the pager is at rest.
    val fraction = pagerState.currentPageOffsetFraction
    // It also returns when currentPage is outside 0 until pageCount, so render is never called
    // with an index out of range.
    if (fraction == 0f || pagerState.currentPage !in 0 until pageCount) return
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer {
                // A positive fraction pivots the page on its top edge, and a negative one on its
                // bottom edge.
                transformOrigin = TransformOrigin(0.5f, if (fraction > 0) 0f else 1f)
                // Example: fraction 0.5 gives 45 degrees, and -0.25 gives -22.5 degrees, folding
                // the other way.
                rotationX = fraction * 90f
                // Camera distance is scaled by density so the perspective looks alike on screens
                // of different densities.
                cameraDistance = 12f * density
            },
    ) { render(pagerState.currentPage) }
}
