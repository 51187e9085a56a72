/*
 * Renders one forum as a modal drawer around a scaffold. The scaffold has a top bar with the forum
 * name and moderation and settings actions, a button for new posts, a pull-to-refresh body and an
 * about dialog. State flows one way, from ForumViewModel.uiState collected as Compose State into
 * the composables below. User actions flow back as calls on the same view model or as navigation
 * callbacks. A resume and a pull both call viewModel.refresh, which reloads page one with the
 * current tag.
 */
package org.telvara.forums.ui.forum

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.launch
import org.telvara.android.ui.components.HtmlContent
import org.telvara.forums.R
import org.telvara.forums.api.ForumTagCount
import org.telvara.forums.model.Post

/** A forum's posts, with its drawer (find forums, log out, about). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForumScreen(
    onPostClick: (String, String) -> Unit,
    onFindForums: () -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit,
    onNewPost: () -> Unit,
    onSettings: () -> Unit,
    onModeration: () -> Unit,
    viewModel: ForumViewModel = hiltViewModel(),
) {
    // The State object, not its value, is handed to child composables, so each reads value itself
    // and recomposes when the flow emits.
    val uiState = viewModel.uiState.collectAsState()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Click handlers are not coroutines, so drawer calls are launched into this scope, which is
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Set by the drawer items and cleared by either way of dismissing the dialog; remember keeps
    // it only while this screen stays composed.
    val showAbout = remember { mutableStateOf(false) }
    // Refetch whenever the screen comes back to RESUMED (a post just written, voted or the forum renamed).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }
    val onOpenDrawer: () -> Unit = { scope.launch { openDrawer(drawerState) } }
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { ModalDrawerSheet { DrawerItems(scope, drawerState, onFindForums, onLogout, showAbout) } },
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(uiState.value.forum.name) },
                    navigationIcon = { ForumDrawerPlaceholderButtonContent(onOpenDrawer)() },
                    actions = {
                        IconButton(onClick = onModeration) { Icon(Icons.Default.Shield, stringResource(R.string.forums_moderation_title)) }
                        IconButton(onClick = onSettings) { Icon(Icons.Default.Settings, stringResource(R.string.forums_settings)) }
                    },
                )
            },
            floatingActionButton = {
                FloatingActionButton(onClick = onNewPost) { Icon(Icons.Default.Add, stringResource(R.string.forums_new_post)) }
            },
        ) { padding ->
            PullToRefreshBox(
                isRefreshing = false,
                onRefresh = { viewModel.refresh() },
                modifier = Modifier.fillMaxSize().padding(padding),
                content = { ForumContentPullToRefreshContent(uiState, viewModel, onBack, onPostClick, viewModel.forumId)(this) },
            )
        }
    }
    // Placed outside the drawer and scaffold so the dialog draws above both; it has only a title
    // and a Close button.
    if (showAbout.value) {
        AlertDialog(
            onDismissRequest = { showAbout.value = false },
            title = { Text(stringResource(org.telvara.android.R.string.about_title)) },
            confirmButton = { TextButton(onClick = { showAbout.value = false }) { Text(stringResource(org.telvara.android.R.string.common_close)) } },
        )
    }
}

@Composable
fun ForumDrawerIcon() {
    // A null content description marks the icon as decorative, so accessibility services do not
    // announce it.
    Icon(Icons.Default.Menu, contentDescription = null)
}

@Composable
fun ForumBanner(bannerHtml: String, forumId: String) {
    HtmlContent(bannerHtml, Modifier.fillMaxWidth().padding(16.dp))
}

@Composable
fun ForumTagClearItem(viewModel: ForumViewModel) {
    // This chip is never drawn as selected; tapping it sets currentTag to null and reloads from
    // page one.
    FilterChip(selected = false, onClick = { viewModel.clearTag() }, label = { Text(stringResource(R.string.forums_tag_clear)) })
}

@Composable
fun ForumTagItem(tag: ForumTagCount, viewModel: ForumViewModel, uiState: State<ForumUiState>) {
    // Selected only when currentTag equals this label exactly; the label shows the count, for
    // example "news (12)".
    FilterChip(
        selected = uiState.value.currentTag == tag.label,
        onClick = { viewModel.selectTag(tag.label) },
        label = { Text("${tag.label} (${tag.count})") },
    )
}

@Composable
fun ForumNoPostsMessage() {
    Text(stringResource(R.string.forums_no_posts), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
fun ForumPostItem(post: Post, onPostClick: (String, String) -> Unit, forumId: String, viewModel: ForumViewModel) {
    // The whole card is clickable and hands both forumId and the post id to the callback.
    Card(Modifier.fillMaxWidth().clickable { onPostClick(forumId, post.id) }) {
        Column(Modifier.padding(12.dp)) {
            Text(post.title, style = MaterialTheme.typography.titleMedium)
            Row {
                // Tapping the arrow already chosen sends "" to clear the vote, otherwise the new
                // direction: with userVote "down", a tap here sends "up".
                IconButton(onClick = { viewModel.votePost(post.id, if (post.userVote == "up") "" else "up") }) { PostVoteIcon(post) }
                // Shows the net score, so 7 up and 2 down displays 5.
                Text((post.up - post.down).toString(), Modifier.padding(top = 12.dp))
                IconButton(onClick = { viewModel.votePost(post.id, if (post.userVote == "down") "" else "down") }) { PostVoteDownIcon(post) }
            }
        }
    }
}

@Composable
fun ForumLoadMoreItem(viewModel: ForumViewModel, uiState: State<ForumUiState>) {
    // Disabled while any load runs, so repeated taps cannot request the same next page again
    // before page is updated.
    TextButton(onClick = { viewModel.loadMore() }, enabled = !uiState.value.isLoading, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.forums_load_more))
    }
}
