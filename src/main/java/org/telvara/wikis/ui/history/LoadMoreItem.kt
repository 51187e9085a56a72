/*
 * Renders a load-more button with a localized label; the loading flag and callback are fixed at
 * construction, so a new instance is needed when loading state changes.
 */
package org.telvara.wikis.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.android.ui.components.LoadMoreButton
import org.telvara.wikis.R

internal class LoadMoreItem(
    private val isLoadingMore: Boolean,
    private val onLoadMore: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        LoadMoreButton(
            stringResource(R.string.wikis_load_more),
            isLoadingMore,
            onLoadMore,
        )
    }
}
