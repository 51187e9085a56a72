/*
 * Shows one wiki page from PageViewModel state: it reloads the page on every resume, records the
 * wiki and page as last viewed, and copies the RSS URL to the clipboard when the view model emits
 * one. The Scaffold takes a top bar, a snackbar host and a StateContainer, which is given a
 * skeleton for loading, a not-found body and the page body as content. All of it sits under a
 * LocalWikiContext built from the view model and the loaded wiki. PageBody keeps the headings and
 * positions that MarkdownContent reports, and computeActiveHeading uses them to pick the
 * highlighted table-of-contents entry and the scroll target for each heading. The unsubscribe
 * dialog is drawn after the Scaffold, opened through state shared with the top bar, and its
 * confirm action runs the request in a coroutine.
 */
package org.telvara.wikis.ui.page

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Source
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import kotlinx.coroutines.launch
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.wikis.R
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPage
import org.telvara.wikis.model.WikiPermissions
import org.telvara.wikis.ui.components.MarkdownContent
import org.telvara.wikis.ui.components.TagManager
import org.telvara.wikis.ui.components.TocHeading
import org.telvara.wikis.ui.components.LocalWikiContext
import org.telvara.wikis.ui.components.WikiContextValue

/**
 * Used as the LastViewedStore key for the wiki id and as the prefix of the per-wiki page key, so
 * wiki "w1" stores its slug under "wikis_page_w1".
 */
const val WIKIS_FEATURE = "wikis"

/**
 * Screen entry point; the view model comes from Hilt unless one is passed in, which lets callers
 * supply their own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PageViewScreen(
    navController: NavController,
    viewModel: PageViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its delegated value because the top bar is handed
    // uiState itself, not a snapshot taken at this composition.
    val uiState = viewModel.uiState.collectAsState()
    val ui by uiState
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Loaded again whenever the page comes back into view (comments written, an edit saved).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.loadPage() }

    val clipboardLabelRss = stringResource(R.string.wikis_pageview_clipboard_label_rss)
    val rssCopiedMsg = stringResource(R.string.wikis_pageview_rss_copied)
    // Share subject: page title, else wiki name, else empty. Unlike headingTitle, it does not skip
    // a blank title and never falls back to the slug.
    val title = ui.page?.title ?: ui.wiki?.name ?: ""

    // Record the last viewed wiki and page.
    LaunchedEffect(viewModel.wikiId, viewModel.slug) {
        // Nothing is recorded unless both ids are non-blank; the effect is keyed on them, so it
        // runs again when either changes.
        if (viewModel.wikiId.isNotBlank() && viewModel.slug.isNotBlank()) {
            LastViewedStore.set(context, WIKIS_FEATURE, viewModel.wikiId)
            LastViewedStore.set(context, "${WIKIS_FEATURE}_page_${viewModel.wikiId}", viewModel.slug)
        }
    }

    // Keyed on Unit, so one collector lives as long as this composition; events other than
    // RssUrlReady are ignored, and because showSnackbar suspends until the snackbar leaves, later
    // events wait behind it.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            if (event is PageViewEvent.RssUrlReady) {
                copyToClipboard(
                    context = context,
                    label = clipboardLabelRss,
                    value = event.url,
                )
                snackbarHostState.showSnackbar(rssCopiedMsg)
            }
        }
    }

    val wiki = ui.wiki
    // Title chain: a non-blank page title, else a non-blank slug, else the fallback string; a page
    // titled "" with slug "setup" shows "setup".
    val pageTitle = ui.page?.title?.takeIf { it.isNotBlank() }
        ?: viewModel.slug.takeIf { it.isNotBlank() }
    val headingTitle = pageTitle ?: stringResource(R.string.wikis_pageview_title_fallback)

    // Kept as MutableState objects rather than delegated values so the top bar can open the menu
    // and the dialog by writing to them; showUnsubscribeDialog reads and writes the same state.
    val menuExpanded = remember { mutableStateOf(false) }
    // Unsubscribe state
    val unsubscribeDialogOpen = remember { mutableStateOf(false) }
    var showUnsubscribeDialog by unsubscribeDialogOpen
    // Stays true while the unsubscribe request runs; it disables both dialog buttons and blocks
    // dismissal by tapping outside.
    var unsubscribing by remember { mutableStateOf(false) }

    // Recreated only when one of the keys changes; before the wiki loads, a WikiInfo holding just
    // the id is used, so consumers of LocalWikiContext always get a non-null wiki.
    val wikiContext = remember(viewModel.wikiId, viewModel.serverUrl, wiki, ui.permissions) {
        WikiContextValue(
            wikiId = viewModel.wikiId,
            wiki = wiki ?: WikiInfo(id = viewModel.wikiId),
            permissions = ui.permissions,
            serverUrl = viewModel.serverUrl,
        )
    }

    // The unsubscribe entry is offered only once wiki info has loaded, since the dialog message
    // uses the wiki name.
    Scaffold(
        topBar = {
            PageViewTopAppBarContent(
                title = headingTitle,
                navController = navController,
                viewModel = viewModel,
                canUnsubscribe = ui.wiki != null,
                context = context,
                shareSubject = title,
                menuExpanded = menuExpanded,
                uiState = uiState,
                unsubscribeDialogOpen = unsubscribeDialogOpen,
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState) { data ->
                MochiSnackbar(data, action = { data.performAction() }, dismiss = { data.dismiss() })
            }
        },
    ) { padding ->
        CompositionLocalProvider(
            LocalWikiContext provides wikiContext,
        ) {
            // The not-found body's create action opens the editor for the same wiki and slug that
            // was requested.
            StateContainer(
                state = ui.screenState,
                onRetry = { viewModel.retry() },
                modifier = Modifier.padding(padding),
                loading = { PageSkeleton() },
                notFound = {
                    PageNotFoundBody(
                        slug = viewModel.slug,
                        permissions = ui.permissions,
                        onCreate = {
                            navController.navigate(WikisApp.pageEdit(viewModel.wikiId, viewModel.slug))
                        },
                    )
                },
            ) {
                // If the state allows content but the page is still null, the body draws nothing.
                ui.page?.let { page ->
                    PageBody(
                        page = page,
                        wikiId = viewModel.wikiId,
                        slug = viewModel.slug,
                        canEdit = ui.permissions.edit,
                        snackbarHostState = snackbarHostState,
                        tags = ui.tags,
                        onTagTap = { tag ->
                            navController.navigate(WikisApp.tagPages(viewModel.wikiId, tag))
                        },
                        onLinkClick = { link ->
                            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                // Absolute http and https links are ignored here. Other links lose
                                // their leading and trailing slashes, and a remaining slash splits
                                // wiki id from slug: "/other/docs/intro/" opens wiki "other", slug
                                // "docs/intro", while "intro" opens slug "intro" in the current
                                // wiki.
                                val normalized = link.trim('/')
                                val slashIndex = normalized.indexOf('/')
                                if (slashIndex != -1) {
                                    val linkWikiId = normalized.substring(0, slashIndex)
                                    val linkSlug = normalized.substring(slashIndex + 1)
                                    navController.navigate(WikisApp.pageView(linkWikiId, linkSlug))
                                } else {
                                    navController.navigate(WikisApp.pageView(viewModel.wikiId, normalized))
                                }
                            }
                        },
                        onTagsChanged = { viewModel.updatePageTags(it) },
                    )
                }
            }
        }
    }

    // Unsubscribe confirmation dialog
    if (showUnsubscribeDialog) {
        // Confirmation dialog for unsubscribing.
        AlertDialog(
            onDismissRequest = { if (!unsubscribing) showUnsubscribeDialog = false },
            title = { PageViewScreenUnsubscribeTitle() },
            text = {
                val name = ui.wiki?.name ?: ""
                Text(stringResource(R.string.wikis_unsubscribe_confirm_message, name))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        unsubscribing = true
                        coroutineScope.launch {
                            // The dialog closes once the request returns, whatever the outcome.
                            val outcome = viewModel.performUnsubscribe(viewModel.wikiId)
                            unsubscribing = false
                            showUnsubscribeDialog = false
                            // Branches are checked in order: success shows the success text, with
                            // the pending-approval note appended when that flag is also set;
                            // pending alone shows only the note; otherwise an error message is
                            // shown, and with none of these nothing appears.
                            when {
                                outcome.unsubscribed -> {
                                    var msg = context.getString(R.string.wikis_unsubscribe_success)
                                    if (outcome.pendingApproval) msg = "$msg ${context.getString(R.string.wikis_unsubscribe_pending_approval_note)}"
                                    snackbarHostState.showSnackbar(msg)
                                    // Goes to the wiki list and pops everything up to and
                                    // including the start destination, so Back cannot return to a
                                    // page of the wiki just left.
                                    navController.navigate(WikisApp.LIST) {
                                        popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                                        launchSingleTop = true
                                    }
                                }
                                outcome.pendingApproval ->
                                    snackbarHostState.showSnackbar(context.getString(R.string.wikis_unsubscribe_pending_approval_note))
                                outcome.error != null ->
                                    snackbarHostState.showSnackbar(outcome.error)
                            }
                        }
                    },
                    enabled = !unsubscribing,
                ) {
                    PageViewOverflowUnsubscribeLabel()
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showUnsubscribeDialog = false },
                    enabled = !unsubscribing,
                ) {
                    PageViewScreenCancelLabel()
                }
            },
        )
    }
}

// ── Page body ──────────────────────────────────────────────────────────────────

@Composable
internal fun PageBody(
    page: WikiPage,
    wikiId: String,
    slug: String,
    canEdit: Boolean,
    snackbarHostState: SnackbarHostState,
    tags: List<String>,
    onLinkClick: (String) -> Unit,
    onTagTap: (String) -> Unit,
    onTagsChanged: (List<String>) -> Unit,
) {
    // Filled by MarkdownContent callbacks; both start empty, so the table of contents stays hidden
    // until headings are reported.
    var headings by remember { mutableStateOf<List<TocHeading>>(emptyList()) }
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()

    // Heading positions reported by the markdown content, relative to its container.
    var headingPositions by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    // Offset of the markdown container within the scrolling column.
    var columnTopInContent by remember { mutableIntStateOf(0) }

    // A heading becomes active once it scrolls within 120dp of the viewport top.
    val density = LocalDensity.current
    // The 120dp activation offset in pixels; at density 2.75 it is 330.
    val contentOffsetPx = with(density) { 120.dp.toPx() }.toInt()
    // Reported positions are relative to the markdown Box, so columnTopInContent is added to put
    // them in the same space as the scroll value. Reading scrollState.value here makes every
    // scroll recompose and recompute the active heading.
    val activeHeadingId = computeActiveHeading(
        headings = headings,
        positions = headingPositions.mapValues { (_, y) -> y + columnTopInContent },
        scrollY = scrollState.value,
        activationOffsetPx = contentOffsetPx,
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // Table of contents (only when headings exist)
        if (headings.isNotEmpty()) {
            // A click on a heading with no reported position does nothing; otherwise the column
            // scrolls by animation to the heading's position plus the Box offset, which puts the
            // heading at the viewport top when the column can scroll that far.
            TableOfContents(
                headings = headings,
                activeHeadingId = activeHeadingId,
                onHeadingClick = { id ->
                    val position = headingPositions[id] ?: return@TableOfContents
                    // Scroll the heading to the top of the viewport.
                    coroutineScope.launch { scrollState.animateScrollTo(position + columnTopInContent) }
                },
            )
            Spacer(Modifier.height(12.dp))
        }

        // Markdown content
        Box(
            modifier = Modifier.onGloballyPositioned { coords ->
                val newTop = coords.positionInParent().y.toInt()
                // Written only on change, so layout passes that leave the Box where it was do not
                // cause another recomposition.
                if (newTop != columnTopInContent) columnTopInContent = newTop
            },
        ) {
            // Both heading callbacks replace the stored list and map whole, so stale entries from
            // earlier content do not remain.
            MarkdownContent(
                content = page.content,
                tags = tags,
                onHeadingsExtracted = { headings = it },
                onHeadingPositions = { headingPositions = it },
                onLinkClick = onLinkClick,
            )
        }

        Spacer(Modifier.height(16.dp))
        HorizontalDivider()
        Spacer(Modifier.height(12.dp))

        // Footer: tag manager + updated date
        PageFooter(
            page = page,
            wikiId = wikiId,
            slug = slug,
            canEdit = canEdit,
            snackbarHostState = snackbarHostState,
            onTagTap = onTagTap,
            onTagsChanged = onTagsChanged,
        )
    }
}

// ── Footer ─────────────────────────────────────────────────────────────────────

@Composable
private fun PageFooter(
    page: WikiPage,
    wikiId: String,
    slug: String,
    canEdit: Boolean,
    snackbarHostState: SnackbarHostState,
    onTagTap: (String) -> Unit,
    onTagsChanged: (List<String>) -> Unit,
) {

    // Tinted rounded card holding the tag manager and the version and update line.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        tonalElevation = 1.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
            // TagManager is given the page's own tags, while MarkdownContent above is given the
            // tags list from the UI state.
            TagManager(
                wikiId = wikiId,
                slug = slug,
                tags = page.tags,
                canEdit = canEdit,
                onTagClick = onTagTap,
                onTagsChanged = onTagsChanged,
                snackbarHostState = snackbarHostState,
            )

            Spacer(Modifier.height(8.dp))

            // Version badge and update date
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    // Version badge, shown as "v" plus the number, e.g. "v3".
                    Text(
                        text = "v${page.version}",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Update time, formatted with the current LocalFormat and placed into the
                // localized template.
                Text(
                    text = stringResource(
                        R.string.wikis_pageview_updated,
                        formatTimestamp(LocalFormat.current, page.updated),
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

// ── Not-found body ─────────────────────────────────────────────────────────────

@Composable
internal fun PageNotFoundBody(
    slug: String,
    permissions: WikiPermissions,
    onCreate: () -> Unit,
) {
    // The create button is shown only when the user has edit permission; otherwise only the icon,
    // title and description that names the slug appear.
    EmptyState(
        icon = Icons.Default.SearchOff,
        title = stringResource(R.string.wikis_pageview_not_found_title),
        description = stringResource(R.string.wikis_pageview_not_found_description, slug),
    ) {
        if (permissions.edit) {
            Button(onClick = onCreate) {
                PageNotFoundCreateLabel()
            }
        }
    }
}

// ── Skeleton ───────────────────────────────────────────────────────────────────

@Composable
internal fun PageSkeleton() {
    // Five bars of uneven width, spaced 8dp apart, shown while the page loads.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        SkeletonBar(fraction = 1f)
        Spacer(Modifier.height(8.dp))
        SkeletonBar(fraction = 1f)
        Spacer(Modifier.height(8.dp))
        SkeletonBar(fraction = 0.75f)
        Spacer(Modifier.height(8.dp))
        SkeletonBar(fraction = 1f)
        Spacer(Modifier.height(8.dp))
        SkeletonBar(fraction = 0.85f)
    }
}

/**
 * Bar covering the given fraction of the available width, 14dp tall, with no content.
 */
@Composable
private fun SkeletonBar(fraction: Float) {
    Surface(
        modifier = Modifier
            .fillMaxWidth(fraction)
            .height(14.dp),
        shape = RoundedCornerShape(4.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {}
}

// ── Helpers ────────────────────────────────────────────────────────────────────

fun computeActiveHeading(
    headings: List<TocHeading>,
    positions: Map<String, Int>,
    scrollY: Int,
    activationOffsetPx: Int,
): String? {
    // Returns null with no headings. Otherwise the first heading is the default, and headings are
    // walked in list order: any heading with no position is skipped, each one at or above the
    // threshold becomes active, and the walk stops at the first one below it. With a=0, b=500,
    // c=1200, scrollY 400 and offset 330, the threshold is 730, so the result is "b". The early
    // stop expects positions to increase along the list.
    if (headings.isEmpty()) return null
    val threshold = scrollY + activationOffsetPx
    var active = headings.firstOrNull()?.id
    for (h in headings) {
        val y = positions[h.id] ?: continue
        if (y <= threshold) active = h.id else break
    }
    return active
}

/**
 * Puts value on the system clipboard as a plain-text clip with the given label, replacing the
 * previous clip.
 */
private fun copyToClipboard(context: Context, label: String, value: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(label, value)
    clipboard.setPrimaryClip(clip)
}

/**
 * Sends the URL as plain text with the subject through the system chooser, titled chooserTitle, so
 * the user picks the target app.
 */
internal fun Context.sharePageLink(
    subject: String,
    url: String,
    chooserTitle: String,
) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, url)
    }
    startActivity(Intent.createChooser(intent, chooserTitle))
}
