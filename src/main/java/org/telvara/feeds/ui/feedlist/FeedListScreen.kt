/*
 * Lists the user's feeds with pull-to-refresh and reloads them each time the screen resumes. All
 * state comes from FeedListViewModel.uiState. Narrow derived states feed the list content, and the
 * create dialog shows while uiState.showCreateDialog is set. The RSS dialog is opened by a local
 * flag that the top bar can set; it asks the view model for the global RSS URL each time it
 * appears and shows a description until the URL arrives. CreateFeedDialog sends the typed name to
 * createFeed and hands the new feed's id to the navigation callback. FeedItem draws one row and
 * hides the avatar image of the synthetic all-feeds row.
 */
package org.telvara.feeds.ui.feedlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.feeds.R
import org.telvara.feeds.model.Feed

/** The user's feeds, led by an "All feeds" row; [onNavigateToFeed] gets a feed id or `__all__`. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedListScreen(
    onNavigateToFeed: (String) -> Unit,
    onNavigateToFindFeeds: () -> Unit,
    onLogout: () -> Unit,
    viewModel: FeedListViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val showOverflowMenu = remember { mutableStateOf(false) }
    val showRssDialog = remember { mutableStateOf(false) }
    // Refetch whenever the screen comes back to RESUMED (a feed just renamed, subscribed or deleted).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.loadFeeds() }
    Scaffold(
        topBar = {
            FeedListTopAppBar(onNavigateToFindFeeds, viewModel, showOverflowMenu, onLogout, showRssDialog).Content()
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = uiState.value.isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // Each derivedStateOf reads a single field, so the content is recomposed only when
            // that field changes, not on every copy of the whole state. They can be remembered
            // without keys because uiState is the same State object across recompositions.
            FeedListPullToRefreshContent(
                onNavigateToFeed = onNavigateToFeed,
                isLoadingState = remember { derivedStateOf { uiState.value.isLoading } },
                feedsState = remember { derivedStateOf { uiState.value.feeds } },
                errorState = remember { derivedStateOf { uiState.value.error } },
                viewModel = viewModel,
            )
        }
    }
    // The dialog gets the same onNavigateToFeed, so a created feed opens right away.
    if (uiState.value.showCreateDialog) CreateFeedDialog(viewModel, onNavigateToFeed)
    if (showRssDialog.value) {
        // Keyed on Unit inside the if, so the load runs every time the dialog enters composition,
        // not once per screen.
        LaunchedEffect(Unit) { viewModel.loadRssUrl() }
        AlertDialog(
            onDismissRequest = { showRssDialog.value = false },
            title = { Text(stringResource(R.string.feeds_global_rss_export)) },
            text = { SelectionContainer { Text(uiState.value.rssUrl.ifEmpty { stringResource(R.string.feeds_rss_description) }) } },
            confirmButton = { TextButton(onClick = { showRssDialog.value = false }) { Text(stringResource(org.telvara.android.R.string.common_close)) } },
        )
    }
}

@Composable
private fun CreateFeedDialog(viewModel: FeedListViewModel, onCreated: (String) -> Unit) {
    val uiState = viewModel.uiState.collectAsState()
    // isCreating is read through a derived state, so the button reacts only to that flag.
    val isCreating = remember { derivedStateOf { uiState.value.isCreating } }
    // A dialog's text field takes a TextFieldState: the value/onValueChange form never settles in a dialog window under test.
    val name = rememberTextFieldState()
    AlertDialog(
        onDismissRequest = { viewModel.hideCreateDialog() },
        title = { Text(stringResource(R.string.feeds_create_feed)) },
        text = {
            OutlinedTextField(
                state = name,
                label = { Text(stringResource(R.string.feeds_feed_name)) },
                supportingText = uiState.value.createError?.let { { Text(it.userMessage()) } },
                lineLimits = TextFieldLineLimits.SingleLine,
            )
        },
        confirmButton = {
            TextButton(onClick = { viewModel.createFeed(name.text.toString(), onCreated) }, enabled = name.text.isNotBlank() && !isCreating.value) {
                with(CreateFeedDialogButtonContent(isCreating)) { Content() }
            }
        },
        dismissButton = {
            TextButton(onClick = { viewModel.hideCreateDialog() }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) }
        },
    )
}

/** A feed of the list; the synthetic "All feeds" row has no avatar of its own. */
@Composable
fun FeedItem(feed: Feed, isAllFeedsSynthetic: Boolean, onClick: () -> Unit) {
    // The unread count is shown only when it is above 0; otherwise there is no trailing content.
    ListItem(
        headlineContent = { Text(feed.name) },
        trailingContent = if (feed.unread > 0) {
            { Text(feed.unread.toString()) }
        } else null,
        leadingContent = { EntityAvatar(name = feed.name, imageUrl = feed.avatar.takeUnless { isAllFeedsSynthetic }, entityId = feed.id) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
