package org.telvara.android.ui.components.board

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.telvara.android.ui.components.dnd.DragState
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * A horizontally paged board that zooms out while a drag is in progress.
 *
 * Pages are hosted in a [LazyRow] driven by [listState], which the caller owns so it
 * can snapshot/restore the offset and read the first visible index.
 *
 * Zoom is purely visual (no reflow): each page is measured at full size and then laid
 * out and drawn scaled by the current zoom, anchored at its top-left corner. While
 * [cardDragState] or [columnDragState] has an active drag the board eases to
 * [draggingScale] so neighbouring columns become visible as drop targets, and on
 * finger-up it eases back to 1.0.
 *
 * During an active drag an auto-scroll loop watches the live finger **X** against the
 * viewport's horizontal bounds and scrolls the [LazyRow] when the pointer nears the
 * left/right edge.
 *
 * @param pageCount Total number of pages.
 * @param cardDragState The shared board card-drag session. Drives the board zoom and
 *   the horizontal auto-scroll loop.
 * @param columnDragState Optional column-drag session. A second signal folded into the
 *   same zoom and auto-scroll checks as [cardDragState]; `null` for callers that never
 *   drag columns.
 * @param listState The horizontal [LazyListState], owned by the caller so it can
 *   snapshot/restore the first visible page offset. Created here when omitted.
 * @param horizontalPadding Leading/trailing content padding of the row.
 * @param itemSpacing Gap between adjacent pages.
 * @param draggingScale Zoom-out target: the board eases to this factor while a drag is
 *   active and back to 1.0 when nothing is.
 * @param edgeScrollThreshold Distance from the viewport's horizontal edges within which
 *   auto-scroll engages.
 * @param edgeScrollSpeedPerFrameDp Maximum scroll step per 16 ms tick when the pointer
 *   sits fully at an edge.
 * @param page The caller composable rendered for each composed page, given a page index.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PagedZoomableBoard(
    pageCount: Int,
    cardDragState: DragState,
    modifier: Modifier = Modifier,
    columnDragState: DragState? = null,
    listState: LazyListState = rememberLazyListState(),
    horizontalPadding: Dp = 24.dp,
    itemSpacing: Dp = 8.dp,
    draggingScale: Float = 0.55f,
    edgeScrollThreshold: Dp = 56.dp,
    edgeScrollSpeedPerFrameDp: Dp = 14.dp,
    page: @Composable (pageIndex: Int) -> Unit,
) {
    // Binary board zoom: ease to `draggingScale` while a card or column is mid-drag so
    // columns on either side appear as drop targets; ease back to 1.0 on finger-up.
    val isDragging = cardDragState.draggingItemId != null ||
        columnDragState?.draggingItemId != null
    val scale by animateFloatAsState(
        targetValue = if (isDragging) draggingScale else 1f,
        animationSpec = tween(durationMillis = 240),
        label = "boardScale",
    )

    val density = LocalDensity.current

    // The viewport's horizontal bounds in window coordinates, tracked from the
    // modifier below. The auto-scroll loop compares the drag finger X against these.
    var viewportLeft by remember { mutableStateOf(0f) }
    var viewportRight by remember { mutableStateOf(0f) }

    // Edge auto-scroll loop (horizontal axis). While a drag is active, tick every 16 ms;
    // when the pointer sits within the threshold of the viewport's left or right edge,
    // scroll the LazyRow in that direction proportionally to how deep it sits in the
    // margin.
    //
    // The finger X comes from whichever drag session is live: cards first, then columns.
    LaunchedEffect(isDragging) {
        // The effect restarts whenever isDragging flips. When a drag ends, the key change cancels
        // the running loop at its next suspension.
        if (!isDragging) return@LaunchedEffect
        // Pixel values are fixed once per drag, so a density change during a drag is not picked
        // up.
        val thresholdPx = with(density) { edgeScrollThreshold.toPx() }
        val speedPx = with(density) { edgeScrollSpeedPerFrameDp.toPx() }
        while (true) {
            // Read both drag sessions inside the loop so each tick sees current values.
            val fingerX = when {
                // If both sessions are active, the card drag supplies the finger X.
                cardDragState.draggingItemId != null -> cardDragState.dragOffset.x
                columnDragState?.draggingItemId != null -> columnDragState.dragOffset.x
                else -> null
            }
            // This is skipped until layout has reported a viewport with positive width.
            if (fingerX != null && viewportRight > viewportLeft) {
                val distFromLeft = fingerX - viewportLeft
                val distFromRight = viewportRight - fingerX
                val delta = when {
                    // The left margin is tested first, so it wins wherever the two margins overlap
                    // on a narrow viewport. For example, with thresholdPx 100 and speedPx 20, a
                    // finger 25 px from the left edge gives a ratio of 0.75 and a delta of -15 px
                    // per tick. Negative distances, meaning the finger is outside the viewport, do
                    // not scroll.
                    distFromLeft in 0f..thresholdPx -> {
                        // Deeper into the left margin -> faster leftward scroll.
                        val ratio = (thresholdPx - distFromLeft) / thresholdPx
                        -(speedPx * ratio)
                    }
                    distFromRight in 0f..thresholdPx -> {
                        val ratio = (thresholdPx - distFromRight) / thresholdPx
                        speedPx * ratio
                    }
                    else -> 0f
                }
                if (delta != 0f) listState.scrollBy(delta)
            }
            // The speed is per 16 ms tick, about 60 ticks per second, and is not tied to actual
            // frame timing.
            delay(16)
        }
    }

    // Both fling behaviours are created on every composition, so the active one can swap as scale
    // crosses 1.0 without changing the call structure.
    val snappingFling = rememberSnapFlingBehavior(lazyListState = listState)
    val defaultFling = ScrollableDefaults.flingBehavior()

    // Snap to pages only at full scale; while zoomed (or zooming) out use the default fling.
    val flingBehaviour = if (scale > 0.999f) snappingFling else defaultFling

    LazyRow(
        modifier = modifier
            .fillMaxSize()
            .padding(vertical = 8.dp)
            .onGloballyPositioned { coords ->
                // Cache the viewport's horizontal span in window coordinates so the
                // auto-scroll loop can compare a drag finger X against it.
                val rect = coords.boundsInWindow()
                viewportLeft = rect.left
                viewportRight = rect.right
            },
        state = listState,
        contentPadding = PaddingValues(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(itemSpacing),
        flingBehavior = flingBehaviour,
    ) {
        // Keys are the page index, so item identity follows the position, not the page content.
        items(count = pageCount, key = { it }) { pageIndex ->
            // Each page fills the parent width; its laid-out size and its drawing are
            // both scaled by the current zoom, anchored at the top-left corner.
            Box(
                modifier = Modifier
                    .layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        // The slot size is scaled so the row spaces and positions pages by their
                        // zoomed width. For example, a 1000 px page at scale 0.55 takes a 550 px
                        // slot, which lets neighbouring pages slide into view. Sizes are clamped
                        // so they never go below zero.
                        layout(
                            (placeable.width * scale).roundToInt().coerceAtLeast(0),
                            (placeable.height * scale).roundToInt().coerceAtLeast(0),
                        ) {
                            // The child was measured at the full constraints, so its content never
                            // reflows. Only the layer drawing is shrunk to fit the smaller slot.
                            placeable.placeWithLayer(0, 0) {
                                scaleX = scale
                                scaleY = scale
                                // Anchoring at the top-left keeps the scaled drawing inside the
                                // slot, which also starts at (0, 0). With a centred origin the
                                // drawing would sit offset from its slot.
                                transformOrigin = TransformOrigin(0f, 0f)
                            }
                        }
                    }
                    // Inside the scaling, so the slot's own size is free to shrink below the width.
                    .fillParentMaxWidth()
            ) {
                page(pageIndex)
            }
        }
    }
}
