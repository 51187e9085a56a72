/*
 * Wraps the feed body in a pull-to-refresh container that fills the screen inside the given
 * padding, and passes everything else on to FeedContent. Most state arrives as State holders and
 * is read here with .value, so this composable recomposes when they change. posts, pendingDelete
 * and addTagTarget are passed on as holders, so FeedContent reads or writes them itself. A pull
 * calls the view model's refresh, and the indicator shows while isRefreshing is true.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import org.telvara.android.api.MochiError
import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post

@Composable
internal fun FeedScreenContent(
    paddingValues: PaddingValues,
    viewModel: FeedViewModel,
    isRefreshing: State<Boolean>,
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    isLoading: State<Boolean>,
    posts: State<List<Post>>,
    isNotFound: State<Boolean>,
    error: State<MochiError?>,
    onNavigateToPost: (String, String, String?, Boolean) -> Unit,
    onNavigateToEditPost: (String, String) -> Unit,
    permissions: State<Permissions>,
    pendingDelete: MutableState<Post?>,
    addTagTarget: MutableState<String?>,
    pagerState: PagerState,
    onBack: () -> Unit,
) {
    // Keyed on viewModel, so the same lambda instance is kept across recompositions and is rebuilt
    // only when a different view model is passed in.
    val onRefresh = remember(viewModel) { { viewModel.refresh() } }
    PullToRefreshBox(
        isRefreshing = isRefreshing.value,
        onRefresh = onRefresh,
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
    ) {
        // Only isLoading, isNotFound, error and permissions are unwrapped here; the rest keep
        // their holder types.
        FeedContent(
            drawerScope = drawerScope,
            drawerState = drawerState,
            isLoading = isLoading.value,
            posts = posts,
            isNotFound = isNotFound.value,
            err = error.value,
            viewModel = viewModel,
            onNavigateToPost = onNavigateToPost,
            onNavigateToEditPost = onNavigateToEditPost,
            permissions = permissions.value,
            pendingDelete = pendingDelete,
            addTagTarget = addTagTarget,
            pagerState = pagerState,
            onBack = onBack,
        )
    }
}
