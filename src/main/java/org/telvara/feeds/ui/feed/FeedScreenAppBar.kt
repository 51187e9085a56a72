/*
 * Builds the feed screen's top app bar from state and callbacks supplied by the caller, reading
 * the State values during composition so the bar recomposes when they change. The title shows the
 * feed avatar and name. The navigation button opens the drawer, and the actions open
 * notifications, start a post when permitted, show an overflow menu and open settings. Menu
 * visibility lives in showOverflowMenu, owned by the caller: the button sets it true and every
 * menu callback sets it false. Navigation goes only through the passed lambdas, and feed changes
 * only through the view model.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.telvara.feeds.R
import org.telvara.feeds.model.Feed
import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post

/**
 * Top app bar of the feed screen: feed title, drawer button and the
 * notification, post, overflow and settings actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class FeedScreenAppBar(
    private val feedInfo: State<Feed?>,
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val viewModel: FeedViewModel,
    private val onOpenNotifications: () -> Unit,
    private val onNavigateToCreatePost: (String?) -> Unit,
    private val permissions: State<Permissions>,
    private val showOverflowMenu: MutableState<Boolean>,
    private val unreadOnly: State<Boolean>,
    private val onNavigateToSources: (String, String) -> Unit,
    private val posts: State<List<Post>>,
    private val pagerState: PagerState,
    private val onNavigateToSettings: (String) -> Unit,
    private val currentSort: State<String>,
) {
    @Composable
    operator fun invoke() {
        // The drawer is opened by launching on drawerScope because DrawerState.open suspends and
        // cannot run directly inside a click handler.
        TopAppBar(
            title = {
                androidx.compose.foundation.layout.Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The avatar appears only once the feed is loaded and has an avatar URL; until
                    // then the title shows only the name, which falls back to an empty string (All
                    // feeds, which loads no info, to its own title).
                    feedInfo.value?.let { feed ->
                        feed.avatar?.let { url ->
                            coil3.compose.AsyncImage(
                                model = url,
                                contentDescription = null,
                                modifier = androidx.compose.ui.Modifier
                                    .size(28.dp)
                                    .clip(CircleShape),
                                contentScale = androidx.compose.ui.layout.ContentScale.Crop,
                            )
                        }
                    }
                    // An empty currentFeedId is treated as the all-feeds view, so with no loaded
                    // info the title is the all-feeds string resource, while a specific feed whose
                    // info is still null shows an empty title.
                    Text(
                        text = feedInfo.value?.name
                            ?: if (viewModel.currentFeedId.isEmpty()) stringResource(R.string.feeds_all_feeds) else "",
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            },
            navigationIcon = {
                IconButton(onClick = { drawerScope.launch { drawerState.open() } }) {
                    Icon(Icons.Default.Menu, contentDescription = "Menu")
                }
            },
            actions = {
                IconButton(onClick = onOpenNotifications) {
                    // The label comes from the org.telvara.android resource class, not this
                    // module's R.
                    Icon(
                        imageVector = Icons.Default.Notifications,
                        contentDescription = stringResource(org.telvara.android.R.string.notifications_title)
                    )
                }
                if (permissions.value.canPost) {
                    // Shown only while permissions allow posting. An empty currentFeedId is passed
                    // as null, so the callback gets null in the all-feeds view and the feed id,
                    // such as "abc", otherwise.
                    IconButton(onClick = {
                        onNavigateToCreatePost(viewModel.currentFeedId.ifEmpty { null })
                    }) {
                        Icon(Icons.Default.Edit, contentDescription = "Create post")
                    }
                }
                Box {
                    // Opening only sets the caller-owned flag, which the menu reads as showMenu.
                    // The Sources entry sends the feed name, or "" while feed info is null,
                    // together with the current feed id.
                    IconButton(onClick = { showOverflowMenu.value = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "More options")
                    }
                    // Every menu action closes the menu after running. The toggle flips
                    // viewModel.unreadOnly, not the unreadOnly state passed in. Mute-before uses
                    // the newest post's id, or "" when there are no posts. Source types drop blanks
                    // and duplicates: ["a", "", "a", "b"] becomes ["a", "b"].
                    FeedDropdownMenu(
                        showMenu = showOverflowMenu.value,
                        onDismiss = { showOverflowMenu.value = false },
                        unreadOnly = unreadOnly.value,
                        onToggleUnreadOnly = {
                            viewModel.setUnreadOnly(!viewModel.unreadOnly.value)
                            showOverflowMenu.value = false
                        },
                        onSources = {
                            viewModel.currentFeedId.let { feedId ->
                                onNavigateToSources(
                                    feedInfo.value?.name ?: "",
                                    feedId
                                )
                            }
                            showOverflowMenu.value = false
                        },
                        onMuteAfterType = { type ->
                            viewModel.muteSourcesAfterType(type)
                            showOverflowMenu.value = false
                        },
                        onMuteAllBeforeId = {
                            val newestId = posts.value.maxByOrNull { it.created }?.id.orEmpty()
                            viewModel.muteAllSourcesBeforeId(newestId)
                            showOverflowMenu.value = false
                        },
                        feedSourceTypes = posts.value.map { it.sourceType }.filter { it.isNotEmpty() }
                            .distinct(),
                    )
                }
                IconButton(onClick = {
                    val page = pagerState.currentPage
                    val feedId = viewModel.currentFeedId
                    val sortKey = currentSort.value
                    val isSearching = viewModel.searchQuery.value.isNotEmpty()
                    val postId = if (!isSearching && page >= 0 && page < posts.value.size) {
                        // A post id is sent only when no search is active and the page is within
                        // posts. Otherwise the route string reads
                        // "<feedId>|<sortKey>|". With an id it reads "<feedId>|<sortKey>|42".
                        posts.value.getOrNull(page)?.id
                    } else null
                    onNavigateToSettings("$feedId|$sortKey|${postId.orEmpty()}")
                }) {
                    // The page, feed id, sort and search query are read when the button is
                    // clicked, not when it is composed, so the route matches the pager at that
                    // moment. For example, on page 2 with 5 posts the route carries the third
                    // post's id, while page 5 carries none.
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = stringResource(R.string.feeds_settings)
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
            expandedHeight = 52.dp,
        )
    }
}
