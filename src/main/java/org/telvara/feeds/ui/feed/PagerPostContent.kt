package org.telvara.feeds.ui.feed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

/**
 * Page content of the vertical post pager; renders the post of each page.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class PagerPostContent(
    private val renderPost: @Composable (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: PagerScope, page: Int) {
        // The PagerScope goes unused; only the page index is passed to renderPost.
        renderPost(page)
    }
}
