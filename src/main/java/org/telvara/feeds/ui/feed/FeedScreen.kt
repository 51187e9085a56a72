/*
 * Shows one feed, or all of them, as a horizontal pager with one post per page, and wires the
 * drawer, the top bar, the sort and search row and the dialogs around it. FeedScreen collects the
 * view model's flows into Compose state and asks the view model for more posts as the reader nears
 * the end. It jumps back to page 0 whenever the first post changes, and turns the view model's
 * interest and error events into snackbars. Dialogs are driven by MutableState flags that
 * FeedScreen owns and hands down to child composables; a dialog shows while its flag holds a value
 * and clears it on dismiss. FeedPost works out which feed a post belongs to and routes the card's
 * callbacks to the view model and navigation. PostCard and FeedDropdownMenu take only values and
 * callbacks.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.CoroutineScope
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.model.resolveAttachmentUrl
import org.telvara.android.ui.components.AboutDialog
import org.telvara.android.ui.components.AttachmentGallery
import org.telvara.android.ui.components.FeatureListDrawer
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.feeds.R
import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post
import org.telvara.feeds.model.Tag
import androidx.compose.ui.platform.LocalContext

/**
 * Each pair holds the sort key sent to the server and the label resource for it. The order of the
 * list sets the order of both the sort chips and the default-sort dialog.
 */
private val SORTS = listOf("new" to R.string.feeds_sort_new, "hot" to R.string.feeds_sort_hot, "top" to R.string.feeds_sort_top)

/** The reactions a post offers, by the name the server keeps. */
private val REACTIONS = listOf("like" to "👍", "love" to "❤️", "laugh" to "😂")

/** One feed, or all of them, read a post a page; the drawer, menus and dialogs live here. */
@Composable
fun FeedScreen(
    onOpenNotifications: () -> Unit,
    onNavigateToCreatePost: (String?) -> Unit,
    onNavigateToSources: (String, String) -> Unit,
    onNavigateToSettings: (String) -> Unit,
    onNavigateToPost: (String, String, String?, Boolean) -> Unit,
    onNavigateToEditPost: (String, String) -> Unit,
    onNavigateToFindFeeds: () -> Unit,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    viewModel: FeedViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // Keyed on feedId, so the id is passed to LastViewedStore under "feeds" on first composition
    // and again only when the feed id changes.
    LaunchedEffect(viewModel.feedId) { LastViewedStore.set(context, "feeds", viewModel.feedId) }
    // Refetch whenever the screen comes back to RESUMED (the feed just renamed in its settings).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.loadFeed() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val drawerScope = rememberCoroutineScope()
    val posts = viewModel.posts.collectAsState()
    // The page-count lambda reads posts.value.size, so the pager's page count follows the post
    // list as pages are appended or the list is replaced.
    val pagerState = rememberPagerState { posts.value.size }
    // These flags and targets are hoisted here so the app bar, drawer and content composables can
    // open a dialog that FeedScreen itself draws further down.
    val showOverflowMenu = remember { mutableStateOf(false) }
    val showDefaultSortDialog = remember { mutableStateOf(false) }
    val showSuggestedInterests = remember { mutableStateOf(false) }
    val showAbout = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf<Post?>(null) }
    val addTagTarget = remember { mutableStateOf<String?>(null) }
    val permissions = viewModel.permissions.collectAsState()
    val currentSort = viewModel.currentSort.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // These strings are resolved during composition because stringResource is composable and
    // cannot be called inside the collecting coroutine below.
    val boosted = stringResource(R.string.feeds_interest_boosted)
    val reduced = stringResource(R.string.feeds_interest_reduced)
    val failed = stringResource(R.string.feeds_interest_failed)
    LaunchedEffect(viewModel) {
        viewModel.interestFeedback.collect {
            // A Success whose direction is "up" shows the boosted text, and a Success with any
            // other direction shows the reduced text. Any event that is not a Success shows the
            // failed text.
            snackbar.showSnackbar(if (it is InterestFeedback.Success) (if (it.direction == "up") boosted else reduced) else failed)
        }
    }
    // Each action error is shown as its userMessage; showSnackbar suspends, so errors arriving
    // together are shown one after another.
    LaunchedEffect(viewModel) { viewModel.actionError.collect { snackbar.showSnackbar(it.userMessage()) } }
    // A new first post (another order or filter, or a post just in) is shown, not the post that was showing.
    LaunchedEffect(posts.value.firstOrNull()?.id) { pagerState.requestScrollToPage(0) }
    // Fires when the page or the list size changes. With 10 posts, size - 2 is 8, so pages 8 and 9
    // ask for more. The isNotEmpty guard matters because with 0 posts page 0 >= -2 would otherwise
    // call loadMore on an empty feed.
    LaunchedEffect(pagerState.currentPage, posts.value.size) {
        if (posts.value.isNotEmpty() && pagerState.currentPage >= posts.value.size - 2) viewModel.loadMore()
    }
    // The drawer gets no items and a no-op onSelect; everything it shows comes from the trailing
    // slot.
    FeatureListDrawer(
        drawerState = drawerState,
        items = emptyList(),
        selectedId = viewModel.feedId,
        onSelect = {},
        trailing = {
            FeedScreenDrawerItems(
                drawerScope, drawerState, onNavigateToFindFeeds, viewModel, onLogout,
                showDefaultSortDialog, showSuggestedInterests, showAbout,
            )
        },
    ) {
        // FeedScreenAppBar and ScrollToTopFab are invoked with their arguments and then their
        // result is called, so the content is emitted inside the slot.
        Scaffold(
            topBar = {
                FeedScreenAppBar(
                    viewModel.feed.collectAsState(), drawerScope, drawerState, viewModel, onOpenNotifications,
                    onNavigateToCreatePost, permissions, showOverflowMenu, viewModel.unreadOnly.collectAsState(),
                    onNavigateToSources, posts, pagerState, onNavigateToSettings, currentSort,
                )()
            },
            floatingActionButton = { ScrollToTopFab(pagerState, drawerScope)() },
            snackbarHost = { SnackbarHost(snackbar) },
        ) { padding ->
            Column(Modifier.padding(padding)) {
                SortAndSearchRow(viewModel, currentSort.value)
                // Zero padding is passed because the enclosing Column has already applied the
                // Scaffold's padding.
                FeedScreenContent(
                    PaddingValues(0.dp), viewModel, viewModel.isRefreshing.collectAsState(), drawerScope, drawerState,
                    viewModel.isLoading.collectAsState(), posts, viewModel.isNotFound.collectAsState(),
                    viewModel.error.collectAsState(), onNavigateToPost, onNavigateToEditPost, permissions,
                    pendingDelete, addTagTarget, pagerState, onBack,
                )
            }
        }
    }
    // The dialog shows while pendingDelete holds a post. Dismissing it sets pendingDelete back to
    // null, and the confirm and cancel buttons get the same state so they can close it.
    pendingDelete.value?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(stringResource(R.string.feeds_delete_post)) },
            text = { Text(stringResource(R.string.feeds_delete_post_confirm)) },
            confirmButton = { DeleteConfirmButton(viewModel, target, pendingDelete)() },
            dismissButton = { CancelDeleteButton(pendingDelete)() },
        )
    }
    // addTagTarget holds the id of the post being tagged.
    addTagTarget.value?.let { postId ->
        val label = rememberTextFieldState()
        AlertDialog(
            onDismissRequest = { addTagTarget.value = null },
            title = { Text(stringResource(R.string.feeds_add_tag)) },
            text = {
                OutlinedTextField(label, label = { Text(stringResource(R.string.feeds_tag_label)) }, lineLimits = TextFieldLineLimits.SingleLine)
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.addTag(postId, label.text.toString())
                    addTagTarget.value = null
                }, enabled = label.text.isNotBlank()) { Text(stringResource(R.string.feeds_add_tag)) }
            },
        )
    }
    if (showDefaultSortDialog.value) {
        AlertDialog(
            onDismissRequest = { showDefaultSortDialog.value = false },
            title = { Text(stringResource(R.string.feeds_default_sort)) },
            text = {
                Column {
                    // Picking a sort saves it as the feed's default through setDefaultSort and
                    // closes the dialog in the same click.
                    SORTS.forEach { (key, label) ->
                        TextButton(onClick = {
                            viewModel.setDefaultSort(key)
                            showDefaultSortDialog.value = false
                        }) { Text(stringResource(label)) }
                    }
                }
            },
            confirmButton = { FeedScreenSortButton(showDefaultSortDialog) },
        )
    }
    if (showSuggestedInterests.value) {
        // Collected only while the dialog is shown, so the subscription ends when the dialog
        // closes.
        val suggestions by viewModel.suggestedInterests.collectAsState()
        AlertDialog(
            onDismissRequest = { showSuggestedInterests.value = false },
            title = { Text(stringResource(R.string.feeds_suggested_interests)) },
            text = {
                Column {
                    // With no suggestions the empty text shows, and the forEach below then adds
                    // nothing.
                    if (suggestions.isEmpty()) Text(stringResource(R.string.feeds_suggested_interests_empty))
                    suggestions.forEach { s ->
                        Row {
                            // The weight lets the label take the free width, leaving the two
                            // buttons at their natural size.
                            Text(s.label, Modifier.weight(1f).padding(top = 12.dp))
                            TextButton(onClick = AddSuggestion(viewModel::addSuggestion, s)) { Text(stringResource(R.string.feeds_suggested_interests_add)) }
                            TextButton(onClick = DismissSuggestion(viewModel::dismissSuggestion, s)) { Text(stringResource(R.string.feeds_suggested_interests_dismiss)) }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showSuggestedInterests.value = false }) { Text(stringResource(org.telvara.android.R.string.common_close)) }
            },
        )
    }
    if (showAbout.value) AboutDialog(onDismiss = { showAbout.value = false })
}

@Composable
private fun SortAndSearchRow(viewModel: FeedViewModel, currentSort: String) {
    // The applied query comes from the view model, and the field edits a local draft.
    val query by viewModel.searchQuery.collectAsState()
    // Typing changes only the draft. The search button sends the trimmed draft, so " cats " is
    // sent as "cats". If the stored query then changes, remember(query) rebuilds the draft from
    // it.
    var draft by remember(query) { mutableStateOf(query) }
    Column(Modifier.padding(horizontal = 12.dp)) {
        OutlinedTextField(
            value = draft,
            onValueChange = { draft = it },
            placeholder = { Text(stringResource(R.string.feeds_search_placeholder)) },
            trailingIcon = { TextButton(onClick = { viewModel.setSearchQuery(draft.trim()) }) { Text(stringResource(R.string.feeds_search_results)) } },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            // A chip is selected when its key equals the current sort, and tapping a chip passes
            // its key to setSort.
            SORTS.forEach { (key, label) ->
                FilterChip(
                    selected = currentSort == key,
                    onClick = { viewModel.setSort(key) },
                    label = { Text(stringResource(label)) },
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
        }
    }
}

/** The feed's body inside the pull-to-refresh box: the states, else the pager of posts. */
@Composable
internal fun BoxScope.FeedContent(
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    isLoading: Boolean,
    posts: State<List<Post>>,
    isNotFound: Boolean,
    err: MochiError?,
    viewModel: FeedViewModel,
    onNavigateToPost: (String, String, String?, Boolean) -> Unit,
    onNavigateToEditPost: (String, String) -> Unit,
    permissions: Permissions,
    pendingDelete: MutableState<Post?>,
    addTagTarget: MutableState<String?>,
    pagerState: PagerState,
    onBack: () -> Unit,
) {
    // Each plain value is wrapped with rememberUpdatedState, so the callee gets State objects that
    // always read the latest value passed to FeedContent.
    FeedScreenPullToRefreshContent(
        drawerScope, drawerState, rememberUpdatedState(isLoading), posts,
        rememberUpdatedState(isNotFound), rememberUpdatedState(err), viewModel, onNavigateToPost, onNavigateToEditPost,
        rememberUpdatedState(permissions), pendingDelete, addTagTarget, pagerState, onBack,
    )
}

@Composable
internal fun FeedPost(
    post: Post,
    permissions: Permissions,
    viewModel: FeedViewModel,
    onNavigateToPost: (String, String, String?, Boolean) -> Unit,
    onNavigateToEditPost: (String, String) -> Unit,
    onDelete: (Post) -> Unit,
    onAddTag: (String) -> Unit,
) {
    // Takes the first non-empty value out of feedFingerprint, feed and the screen's feedId. For
    // example, in the all-feeds view a post with an empty fingerprint and feed "f1" resolves to
    // "f1". That id is then used for every navigation and action on this post.
    val sourceFeed = post.feedFingerprint.ifEmpty { post.feed }.ifEmpty { viewModel.feedId }
    // Null when the post has no RSS link or the link is empty, so navigation gets null rather than
    // "".
    val sourceUrl = post.data?.rss?.link?.takeIf { it.isNotEmpty() }
    // The last Boolean passed to onNavigateToPost is false for opening the post and true for
    // jumping to its comments.
    PostCard(
        post = post,
        sourceServerUrl = viewModel.serverUrl,
        sourceFeedId = sourceFeed,
        canManage = permissions.manage,
        onOpen = { onNavigateToPost(sourceFeed, post.id, sourceUrl, false) },
        onOpenComments = { onNavigateToPost(sourceFeed, post.id, sourceUrl, true) },
        onReact = { viewModel.reactToPost(sourceFeed, post.id, it) },
        onEdit = { onNavigateToEditPost(sourceFeed, post.id) },
        onDelete = { onDelete(post) },
        onRequestAddTag = { onAddTag(post.id) },
        onAdjustInterest = { tag, direction -> viewModel.adjustInterest(sourceFeed, tag, direction) },
    )
}

/** A post as a card: body, pictures, tags with interest up/down, reactions, comments and a menu. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PostCard(
    post: Post,
    sourceServerUrl: String,
    sourceFeedId: String,
    canManage: Boolean,
    onOpen: () -> Unit,
    onOpenComments: () -> Unit,
    onReact: (String) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onRequestAddTag: () -> Unit,
    onAdjustInterest: (Tag, String) -> Unit,
) {
    // Each card keeps its own menu flag, so opening one card's menu leaves the others closed.
    var showMenu by remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth().padding(12.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row {
                Text(post.feedName, style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f).padding(top = 12.dp))
                IconButton(onClick = { showMenu = true }) {
                    Icon(Icons.Default.MoreVert, stringResource(R.string.feeds_post_action))
                }
                DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                    DropdownMenuItem(text = { Text(stringResource(R.string.feeds_add_tag)) }, onClick = { showMenu = false; onRequestAddTag() })
                    // Edit and delete are offered only when the feed's permissions allow manage;
                    // add tag is always offered.
                    if (canManage) {
                        DropdownMenuItem(text = { Text(stringResource(R.string.feeds_edit_post)) }, onClick = { showMenu = false; onEdit() })
                        DropdownMenuItem(text = { Text(stringResource(R.string.feeds_delete_post)) }, onClick = { showMenu = false; onDelete() })
                    }
                }
            }
            org.telvara.feeds.ui.component.PostBody(post, maxLines = 12, onClick = onOpen)
            if (post.attachments.isNotEmpty()) {
                // For server S and feed f1 this is S/feeds/f1/-/attachments/, and the attachment
                // id is appended when the attachment has no url of its own.
                val base = "$sourceServerUrl/feeds/$sourceFeedId/-/attachments/"
                // The full image uses the attachment's url, else base plus id. The thumbnail uses
                // thumbnailUrl, then url, then base plus id. Both results pass through
                // resolveAttachmentUrl with the server URL.
                AttachmentGallery(
                    post.attachments,
                    urlFor = { resolveAttachmentUrl(sourceServerUrl, it.url ?: (base + it.id)) },
                    thumbnailFor = { resolveAttachmentUrl(sourceServerUrl, it.thumbnailUrl ?: it.url ?: (base + it.id)) },
                )
            }
            FlowRow {
                // Every tag gets a chip whose click does nothing, followed by buttons that send
                // "up" or "down" with that tag.
                post.tags.forEach { tag ->
                    AssistChip(onClick = {}, label = { Text(tag.label) })
                    IconButton(onClick = { onAdjustInterest(tag, "up") }) {
                        Icon(Icons.Default.ThumbUp, stringResource(R.string.feeds_more_like_this))
                    }
                    IconButton(onClick = { onAdjustInterest(tag, "down") }) {
                        Icon(Icons.Default.ThumbDown, stringResource(R.string.feeds_less_like_this))
                    }
                }
            }
            Row {
                REACTIONS.forEach { (name, emoji) ->
                    val count = post.reactions[name] ?: 0
                    FilterChip(
                        selected = post.myReaction == name,
                        onClick = { onReact(name) },
                        label = { Text(if (count > 0) "$emoji $count" else emoji) },
                        modifier = Modifier.padding(end = 4.dp),
                    )
                }
                TextButton(onClick = onOpenComments) {
                    // The count is added only when the post has comments, so 2 comments give the
                    // label followed by " (2)", and none gives the bare label.
                    Text(stringResource(R.string.feeds_comments) + if (post.comments.isNotEmpty()) " (${post.comments.size})" else "")
                }
            }
        }
    }
}

/** The feed's overflow menu: unread only, sources, and muting by source type or before a post. */
@Composable
fun FeedDropdownMenu(
    showMenu: Boolean,
    onDismiss: () -> Unit,
    unreadOnly: Boolean,
    onToggleUnreadOnly: () -> Unit,
    onSources: () -> Unit,
    onMuteAfterType: (String) -> Unit,
    onMuteAllBeforeId: () -> Unit,
    feedSourceTypes: List<String>,
) {
    // The items do not close the menu themselves; closing happens only through onDismiss, so the
    // caller must hide it if needed. Unread only shows a trailing check mark while it is on. There
    // is one mute item for each source type in feedSourceTypes, and the last item calls
    // onMuteAllBeforeId.
    DropdownMenu(expanded = showMenu, onDismissRequest = onDismiss) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.feeds_unread_only) + if (unreadOnly) " ✓" else "") },
            onClick = onToggleUnreadOnly,
        )
        DropdownMenuItem(text = { Text(stringResource(R.string.feeds_sources_title)) }, onClick = onSources)
        feedSourceTypes.forEach { type ->
            DropdownMenuItem(text = { Text(stringResource(R.string.feeds_mute_type, type)) }, onClick = { onMuteAfterType(type) })
        }
        DropdownMenuItem(text = { Text(stringResource(R.string.feeds_mark_all_read)) }, onClick = onMuteAllBeforeId)
    }
}
