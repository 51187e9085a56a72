/*
 * Shows a post either beside its source web page or on its own. With a source URL, the page fills
 * the body and the post with its comments sits in a bottom sheet that peeks 72dp. Without one, the
 * sheet has no content and no peek, and the post fills the body instead, so exactly one
 * PostAndComments is composed. All post data and actions come from PostDetailViewModel, and the
 * delete confirmation is driven by a flag shared with the top bar content.
 */
package org.telvara.feeds.ui.post

import android.net.Uri
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.LoadingState
import org.telvara.android.ui.components.MentionTextField
import org.telvara.feeds.R
import org.telvara.feeds.ui.component.PostBody

/**
 * A post's source page in a WebView, with the post and its comments in a sheet; a post with no
 * source page shows the post and comments alone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostSourceScreen(
    sourceUrl: String?,
    openComments: Boolean,
    onNavigateBack: () -> Unit,
    onEditPost: (String, String) -> Unit,
    viewModel: PostDetailViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    val permissions = remember { derivedStateOf { uiState.value.permissions } }
    val showOverflowMenu = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val scaffoldState = rememberBottomSheetScaffoldState()
    val sheetState = scaffoldState.bottomSheetState
    val scope = rememberCoroutineScope()
    // Keyed on openComments, so it runs once per value and acts only when the route asked for the
    // comments to be open.
    LaunchedEffect(openComments) { if (openComments) PostSheetExpander(sheetState)() }
    // No URL, or a URL without a host, gives an empty host string.
    val urlHost = sourceUrl?.let { Uri.parse(it).host }.orEmpty()
    BottomSheetScaffold(
        scaffoldState = scaffoldState,
        sheetPeekHeight = if (sourceUrl != null) 72.dp else 0.dp,
        sheetContent = {
            if (sourceUrl != null) {
                // Toggles the sheet: from expanded it goes to the partial state, and from any
                // other state it expands.
                TextButton(onClick = {
                    scope.launch { if (sheetState.currentValue == SheetValue.Expanded) partialExpandSheet(sheetState) else expandSheet(sheetState) }
                }) { Text(stringResource(R.string.feeds_comments)) }
                PostAndComments(viewModel)
            }
        },
        topBar = {
            PostSourceTopBarContent(
                urlHost, onNavigateBack, showOverflowMenu, context, sourceUrl.orEmpty(), onEditPost, viewModel,
                permissions, showDeleteDialog,
            )()
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            if (sourceUrl != null) SourcePage(sourceUrl) else PostAndComments(viewModel)
        }
    }
    // The dialog shows while the shared flag is set; both the outside-tap and cancel paths clear
    // it.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text(stringResource(R.string.feeds_delete_post)) },
            text = { Text(stringResource(R.string.feeds_delete_post_confirm)) },
            confirmButton = { PostDeleteButton(viewModel, onNavigateBack, showDeleteDialog)() },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) }
            },
        )
    }
}

@Composable
private fun SourcePage(sourceUrl: String) {
    // Holds the 0 to 100 value reported through the chrome client; the bar hides once it reaches
    // 100.
    val loadProgress = remember { mutableIntStateOf(0) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val canGoBack = remember { mutableStateOf(false) }
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Back is taken by the WebView only while canGoBack is true, a state handed to the web view
    // client; otherwise back falls through to navigation.
    BackHandler(enabled = canGoBack.value) { webView?.goBack() }
    Column(Modifier.fillMaxSize()) {
        // The indicator takes a fraction, so progress 45 shows as 0.45.
        if (loadProgress.intValue < 100) LinearProgressIndicator({ loadProgress.intValue / 100f }, Modifier.fillMaxWidth())
        loadError.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
        // The factory runs when the view is first created, so the URL is loaded then and the
        // instance is stored for the back handler.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    webViewClient = PostSourceWebViewClient(loadError, canGoBack)
                    webChromeClient = PostSourceWebChromeClient(loadProgress)
                    loadUrl(sourceUrl)
                    webView = this
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}

@Composable
private fun PostAndComments(viewModel: PostDetailViewModel) {
    val state by viewModel.uiState.collectAsState()
    var draft by remember { mutableStateOf("") }
    val post = state.post
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // An existing post stays on screen during a reload; the loading indicator shows only when
        // there is no post yet, and the error or not-found text only when loading has ended
        // without one.
        when {
            post != null -> PostBody(post)
            state.isLoading -> LoadingState()
            else -> Text(state.error?.userMessage() ?: stringResource(R.string.feeds_post_not_found))
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        // A comment without a display name shows its author field.
        post?.comments?.forEach { c ->
            ListItem(headlineContent = { Text(c.name ?: c.author) }, supportingContent = { Text(c.text.orEmpty()) })
        }
        Row {
            MentionTextField(
                value = draft,
                onValueChange = { draft = it },
                onSearch = { searchMembers(viewModel, it) },
                placeholder = { Text(stringResource(R.string.feeds_write_a_comment)) },
                modifier = Modifier.weight(1f),
            )
            // Send is disabled for blank drafts, and the draft is cleared only through the success
            // callback.
            TextButton(onClick = { viewModel.addComment(draft) { draft = "" } }, enabled = draft.isNotBlank()) {
                Text(stringResource(R.string.feeds_send))
            }
        }
    }
}
