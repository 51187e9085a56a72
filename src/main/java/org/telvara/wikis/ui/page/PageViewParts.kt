/*
 * Composable building blocks of the page screen: a container that picks one of four bodies from a
 * ScreenState, a snackbar, a table of contents, top-bar labels and icons, and the overflow menu.
 * None of them keeps shared state; each draws from the values and callbacks its caller passes. The
 * overflow menu holds one local flag for renaming. It sets the flag after asking to close, so the
 * rename dialog it hosts stays up once the menu is gone.
 */
package org.telvara.wikis.ui.page

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import org.telvara.android.ui.components.ErrorState
import org.telvara.wikis.R
import org.telvara.wikis.model.WikiPermissions
import org.telvara.wikis.ui.components.TocHeading
import org.telvara.wikis.ui.dialog.RenamePageDialog

/** Shows [loading], [notFound], an error with retry, or [content], as [state] says. */
@Composable
internal fun StateContainer(
    state: ScreenState,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    loading: @Composable () -> Unit,
    notFound: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // Filling the parent gives every body the same area to lay out in.
    Box(modifier.fillMaxSize()) {
        when (state) {
            ScreenState.Loading -> loading()
            ScreenState.NotFound -> notFound()
            is ScreenState.Error -> ErrorState(message = state.message, onRetry = onRetry)
            ScreenState.Content -> content()
        }
    }
}

@Composable
internal fun MochiSnackbar(data: SnackbarData, action: () -> Unit, dismiss: () -> Unit) {
    // An action button appears only when the snackbar's visuals carry an action label, which
    // becomes its text. With withDismissAction false the dismiss slot is null and no close button
    // is drawn.
    Snackbar(
        modifier = Modifier.padding(12.dp),
        action = data.visuals.actionLabel?.let { label -> { TextButton(onClick = action) { Text(label) } } },
        dismissAction = if (data.visuals.withDismissAction) {
            { TextButton(onClick = dismiss) { Text(stringResource(org.telvara.android.R.string.common_close)) } }
        } else {
            null
        },
    ) { Text(data.visuals.message) }
}

/** The page's headings, indented by level; the one being read is [activeHeadingId]. */
@Composable
internal fun TableOfContents(headings: List<TocHeading>, activeHeadingId: String?, onHeadingClick: (String) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.wikis_pageview_toc), style = MaterialTheme.typography.titleSmall)
        for (heading in headings) {
            // Matching is by id, so a null activeHeadingId marks no heading active.
            val active = heading.id == activeHeadingId
            // Each level below the first adds 12dp of indent: level 1 sits at 0dp, level 3 at
            // 24dp. The selected semantics lets accessibility services report which heading is
            // active.
            TextButton(
                onClick = { onHeadingClick(heading.id) },
                modifier = Modifier.padding(start = ((heading.level - 1) * 12).dp).semantics { selected = active },
            ) {
                Text(
                    heading.text,
                    fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                    color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}

/**
 * Each of these wrappers draws one string resource as Text, giving callers a composable in place
 * of a resource id.
 */
@Composable
internal fun PageViewOverflowUnsubscribeLabel() = Text(stringResource(R.string.wikis_unsubscribe_action))

@Composable
internal fun PageViewScreenUnsubscribeTitle() = Text(stringResource(R.string.wikis_unsubscribe_confirm_title))

@Composable
internal fun PageViewScreenCancelLabel() = Text(stringResource(org.telvara.android.R.string.common_cancel))

@Composable
internal fun PageNotFoundCreateLabel() = Text(stringResource(R.string.wikis_pageview_create_this_page))

@Composable
internal fun PageViewTitle(title: String) = Text(title, maxLines = 1)

@Composable
internal fun PageViewNavigationIcon(navController: NavController) {
    // navigateUp moves to the parent destination in the navigation graph.
    IconButton(onClick = { navController.navigateUp() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.wikis_pageview_back))
    }
}

@Composable
internal fun PageViewMoreIcon() = Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.wikis_pageview_page_actions))

/** The page's actions, then the wiki's; each item shows only with the permission it needs. Hosts the rename dialog. */
@Composable
internal fun PageOverflowMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    wikiId: String,
    slug: String,
    permissions: WikiPermissions,
    commentCount: Int,
    canUnsubscribe: Boolean,
    onEdit: () -> Unit,
    onEditActionsEdit: () -> Unit,
    onHistory: () -> Unit,
    onComments: () -> Unit,
    onAttachments: () -> Unit,
    onRedirects: () -> Unit,
    onDelete: () -> Unit,
    onSearch: () -> Unit,
    onTags: () -> Unit,
    onChanges: () -> Unit,
    onNewPage: () -> Unit,
    onSettings: () -> Unit,
    onShare: () -> Unit,
    onUnsubscribe: () -> Unit,
    onCopyRss: (String) -> Unit,
    onRenamed: (String) -> Unit = {},
) {
    // Held here rather than inside DropdownMenu, so it survives the menu closing; remember keeps
    // it across recompositions.
    var renaming by remember { mutableStateOf(false) }
    @Composable
    fun Item(label: String, onClick: () -> Unit) = DropdownMenuItem(text = { Text(label) }, onClick = onClick)

    // Takes a string resource id and draws it as a small section heading.
    @Composable
    fun Section(label: Int) =
        Text(stringResource(label), Modifier.padding(horizontal = 12.dp, vertical = 4.dp), style = MaterialTheme.typography.labelSmall)

    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        Section(R.string.wikis_page_action_section_page)
        // Edit, rename and new page need permissions.edit, delete needs permissions.delete and
        // settings needs permissions.manage. Unsubscribe follows canUnsubscribe, and every other
        // item always shows.
        if (permissions.edit) Item(stringResource(R.string.wikis_page_action_edit), onEdit)
        Item(stringResource(R.string.wikis_page_action_history), onHistory)
        // commentCount both picks the plural form and fills in the number, so 1 and 5 can get
        // different wording.
        Item(pluralStringResource(R.plurals.wikis_page_action_comments, commentCount, commentCount), onComments)
        Item(stringResource(R.string.wikis_attachments_title), onAttachments)
        Item(stringResource(R.string.wikis_page_action_share), onShare)
        if (permissions.edit) {
            Item(stringResource(R.string.wikis_page_action_rename)) {
                // The menu is asked to close first. The dialog is drawn outside the DropdownMenu
                // below, so it stays on screen once expanded is false.
                onDismiss()
                renaming = true
            }
        }
        if (permissions.delete) Item(stringResource(R.string.wikis_page_action_delete), onDelete)
        HorizontalDivider()
        Section(R.string.wikis_page_action_section_wiki)
        if (permissions.edit) Item(stringResource(R.string.wikis_page_action_new_page), onNewPage)
        Item(stringResource(R.string.wikis_page_action_search), onSearch)
        Item(stringResource(R.string.wikis_page_action_tags), onTags)
        Item(stringResource(R.string.wikis_page_action_recent_changes), onChanges)
        Item(stringResource(R.string.wikis_redirects_title), onRedirects)
        // Each RSS item passes a fixed mode string to onCopyRss: both, changes or comments.
        Item(stringResource(R.string.wikis_page_action_rss_all)) { onCopyRss("both") }
        Item(stringResource(R.string.wikis_page_action_rss_changes)) { onCopyRss("changes") }
        Item(stringResource(R.string.wikis_page_action_rss_comments)) { onCopyRss("comments") }
        if (permissions.manage) Item(stringResource(R.string.wikis_page_action_settings), onSettings)
        if (canUnsubscribe) Item(stringResource(R.string.wikis_page_action_unsubscribe), onUnsubscribe)
    }
    // The dialog clears the flag on dismiss or success; on success the value it reports is passed
    // on through onRenamed.
    if (renaming) {
        RenamePageDialog(
            wikiId = wikiId,
            slug = slug,
            onDismiss = { renaming = false },
            onRenamed = {
                renaming = false
                onRenamed(it)
            },
        )
    }
}
