/*
 * Renders the comments screen for one wiki page from a view model's UI state and sends user
 * actions back to it. CommentsScreen collects the state flow and a separate event flow, turning
 * events into snackbar messages. It then chooses a spinner, an error message or the comment body,
 * depending on whether the wiki has arrived. The body is wrapped in a composition local carrying
 * the wiki id, wiki, permissions and server URL. CommentsBody shows the new-comment form only with
 * edit permission and lists comments keyed by id, giving every thread the same reply target and
 * draft.
 */
package org.telvara.wikis.ui.comments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import java.io.File
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EmptyState
import org.telvara.wikis.R
import org.telvara.wikis.ui.components.LocalWikiContext
import org.telvara.wikis.ui.components.WikiContextValue

/**
 * Comments for a single wiki page, using the shared
 * WikiCommentThread / CommentForm components rendered
 * inside a Scaffold + LazyColumn.
 */
@Composable
fun CommentsScreen(
    navController: NavController,
    model: CommentsViewModel = hiltViewModel()
) {
    // Each read of `state` goes through the delegate, so a new UI state from the view model
    // triggers recomposition with the latest snapshot.
    val state by model.uiState.collectAsState()
    // remember keeps a single snackbar host across recompositions, so messages shown by the event
    // collector survive state changes.
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves; state changes do not restart it.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the message is dismissed or times out, so the next event is
        // not collected until then and messages appear one at a time.
        model.events.collect { ev ->
            when (ev) {
                is CommentsEvent.Toast -> snackbar.showSnackbar(ev.message)
                is CommentsEvent.Error -> snackbar.showSnackbar(ev.error.userMessage())
            }
        }
    }

    // Falls back to the page slug while the page title is not known yet
    val title = if (state.pageTitle.isBlank()) {
        stringResource(R.string.wikis_comments_title_template, model.slug)
    } else {
        stringResource(R.string.wikis_comments_title_template, state.pageTitle)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = title,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            val wiki = state.wiki
            // The branches are tested in order. Loading with no comments and no wiki gives the
            // spinner. Not loading, no wiki and an error set gives the error text. Once `wiki` is
            // non-null, the body is shown even while loading or with an error.
            when {
                // Comments already present with a still-missing wiki skip this branch and reach
                // one of the later ones.
                state.isLoading && state.comments.isEmpty() && wiki == null -> {
                    CommentsSkeleton()
                }
                // An error only replaces the screen while no wiki is loaded; with a wiki present,
                // this branch is never reached.
                wiki == null && state.error != null -> {
                    Box(
                        Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The non-null assertion rests on the branch condition, which just checked
                        // `state.error` against the same state.
                        Text(
                            state.error!!.userMessage(),
                            modifier = Modifier.padding(24.dp),
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
                // No wiki, no error and not loading still shows the spinner rather than an empty
                // body.
                wiki == null -> {
                    CommentsSkeleton()
                }
                else -> {
                    // The context is rebuilt on each recomposition from the current permissions,
                    // so permission changes reach everything under the provider.
                    val wikiContext = WikiContextValue(
                        wikiId = model.wikiId,
                        wiki = wiki,
                        permissions = state.permissions,
                        serverUrl = model.serverUrl
                    )
                    // Everything composed inside CommentsBody can read this context through
                    // LocalWikiContext.
                    CompositionLocalProvider(LocalWikiContext provides wikiContext) {
                        // New top-level comments go to createComment with a null parent. onEdit
                        // requires edit permission, while onDelete accepts edit or delete. A
                        // delete-only user therefore gets a delete callback but a null edit
                        // callback.
                        CommentsBody(
                            state = state,
                            canComment = state.permissions.edit,
                            onSubmit = { body, files ->
                                model.createComment(body, null, files)
                            },
                            onStartReply = { id, author ->
                                model.requestStartReply(id, author)
                            },
                            onCancelReply = { model.cancelReply() },
                            onReplyDraftChange = model::updateReplyDraft,
                            onSubmitReply = { parentId, files ->
                                model.submitReply(parentId, files)
                            },
                            onEdit = if (state.permissions.edit) {
                                { id, body -> model.editComment(id, body) }
                            } else null,
                            onDelete = if (
                                state.permissions.edit || state.permissions.delete
                            ) {
                                { id -> model.deleteComment(id) }
                            } else null
                        )
                    }
                }
            }
        }
    }
}

/**
 * Stateless: all data comes from `state` and every action leaves through a callback, so it does
 * not depend on the view model.
 */
@Composable
internal fun CommentsBody(
    state: CommentsUiState,
    canComment: Boolean,
    onSubmit: (String, List<File>?) -> Unit,
    onStartReply: (String, String?) -> Unit,
    onCancelReply: () -> Unit,
    onReplyDraftChange: (String) -> Unit,
    onSubmitReply: (String, List<File>?) -> Unit,
    onEdit: ((String, String) -> Unit)?,
    onDelete: ((String) -> Unit)?
) {
    // Moderation comes from manage or delete and ignores edit. A delete-only user thus gets
    // canModerate true while canComment stays false.
    val isOwner = state.permissions.manage || state.permissions.delete
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The form and its divider appear or disappear together.
        if (canComment) {
            Box(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                CommentForm(onSubmit = onSubmit)
            }
            HorizontalDivider()
        }
        // The empty state waits until loading ends. While loading with no comments, an empty
        // LazyColumn is composed instead.
        if (state.comments.isEmpty() && !state.isLoading) {
            EmptyState(
                icon = Icons.AutoMirrored.Filled.Message,
                title = stringResource(R.string.wikis_comments_empty_title),
                description = stringResource(R.string.wikis_comments_empty_subtitle)
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    horizontal = 16.dp, vertical = 8.dp
                ),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Keying by id keeps each thread's item state attached to its comment when
                // comments are inserted, removed or reordered. LazyColumn throws if two comments
                // share an id. The slug comes from each comment's own page field, not from the
                // view model.
                items(state.comments, key = { it.id }) { c ->
                    WikiCommentThread(
                        comment = c,
                        slug = c.page,
                        currentUser = state.currentUserId,
                        canModerate = isOwner,
                        replyingToId = state.replyingTo,
                        replyDraft = state.replyDraft,
                        onStartReply = onStartReply,
                        onCancelReply = onCancelReply,
                        onReplyDraftChange = onReplyDraftChange,
                        onSubmitReply = onSubmitReply,
                        onSaveEdit = onEdit,
                        onDelete = onDelete
                    )
                }
            }
        }
    }
}

/**
 * A centered indeterminate spinner, used both during first load and while the wiki has not
 * arrived.
 */
@Composable
private fun CommentsSkeleton() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
