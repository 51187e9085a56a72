/*
 * Renders a small floating button that animates the pager back to page 0. It is composed only
 * while the current page index is above 2, so it is absent on the first three pages.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Small button that scrolls the pager back to the first page; shown only
 * once the pager is past the third page.
 */
internal class ScrollToTopFab(
    private val pagerState: PagerState,
    private val drawerScope: CoroutineScope,
) {
    @Composable
    operator fun invoke() {
        // This is read during composition, so the button appears or disappears as currentPage
        // moves between 2 and 3.
        if (pagerState.currentPage > 2) {
            val onClick: () -> Unit = remember(drawerScope, pagerState) {
                {
                    // The scroll is launched on drawerScope because animateScrollToPage suspends.
                    // The explicit Unit makes the lambda return Unit rather than the launched Job.
                    drawerScope.launch { pagerState.animateScrollToPage(0) }
                    Unit
                }
            }
            SmallFloatingActionButton(
                onClick = onClick,
                content = { Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Scroll to top") },
            )
        }
    }
}
