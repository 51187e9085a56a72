/*
 * Builds the page screen's top app bar: a title, a back navigation icon, and a "more" button that
 * opens PageOverflowMenu. Whether the menu is visible is held in the caller-owned menuExpanded
 * state, which the button sets and each menu callback clears before it acts. Most callbacks
 * navigate through navController to a WikisApp route built from viewModel.wikiId, and page-level
 * routes also use viewModel.slug. Share, RSS copy and unsubscribe instead call the view model, use
 * the context, or set unsubscribeDialogOpen. Permissions and comment count are read from uiState
 * on each composition, so the menu follows state changes.
 */
package org.telvara.wikis.ui.page

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import org.telvara.wikis.R
import org.telvara.wikis.navigation.WikisApp

@Composable
internal fun PageViewTopAppBarContent(
    title: String,
    navController: NavController,
    viewModel: PageViewModel,
    canUnsubscribe: Boolean,
    context: Context,
    shareSubject: String,
    menuExpanded: MutableState<Boolean>,
    uiState: State<PageViewUiState>,
    unsubscribeDialogOpen: MutableState<Boolean>,
) {
    // The title and navigation icon are handed to their own composables, and the container takes
    // the theme's surface color.
    TopAppBar(
        title = { PageViewTitle(title = title) },
        navigationIcon = { PageViewNavigationIcon(navController = navController) },
        actions = {
            Box {
                // These are remembered without keys, so the same lambda instances are passed on
                // every recomposition.
                val openMenu = remember { { menuExpanded.value = true } }
                val closeMenu = remember { { menuExpanded.value = false } }
                // This is keyed on navController and viewModel, so it is rebuilt if either
                // changes. wikiId and slug are read when the item is tapped, not when the lambda
                // is created. The menu flag is cleared before navigating, so the shared state does
                // not leave the menu open.
                val onEdit = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.pageEdit(viewModel.wikiId, viewModel.slug))
                    }
                }
                // This goes to the same pageEdit route as onEdit, but PageOverflowMenu takes it as
                // a separate parameter.
                val onEditActionsEdit = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.pageEdit(viewModel.wikiId, viewModel.slug))
                    }
                }
                val onHistory = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.pageHistory(viewModel.wikiId, viewModel.slug))
                    }
                }
                val onComments = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.comments(viewModel.wikiId, viewModel.slug))
                    }
                }
                val onAttachments = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.attachments(viewModel.wikiId, viewModel.slug))
                    }
                }
                // Redirects, search, tags, changes, new page and settings take only wikiId, so
                // their routes do not depend on the current slug.
                val onRedirects = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.redirects(viewModel.wikiId))
                    }
                }
                val onDelete = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.pageDelete(viewModel.wikiId, viewModel.slug))
                    }
                }
                val onSearch = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.search(viewModel.wikiId))
                    }
                }
                val onTags = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.tags(viewModel.wikiId))
                    }
                }
                val onChanges = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.changes(viewModel.wikiId))
                    }
                }
                val onNewPage = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.newPage(viewModel.wikiId))
                    }
                }
                val onSettings = remember(navController, viewModel) {
                    {
                        menuExpanded.value = false
                        navController.navigate(WikisApp.settings(viewModel.wikiId))
                    }
                }
                // This is also keyed on context and shareSubject, because both are captured. The
                // link comes from viewModel.shareUrl() at tap time, and the chooser title is
                // resolved from resources with the same context.
                val onShare = remember(context, shareSubject, viewModel) {
                    {
                        menuExpanded.value = false
                        val url = viewModel.shareUrl()
                        val chooserTitle = context.getString(R.string.wikis_pageview_share_chooser)
                        context.sharePageLink(shareSubject, url, chooserTitle)
                    }
                }
                // This opens no screen; it only raises unsubscribeDialogOpen for whatever reads
                // that state.
                val onUnsubscribe = remember {
                    {
                        menuExpanded.value = false
                        unsubscribeDialogOpen.value = true
                    }
                }
                // The RSS mode string chosen in the menu is passed unchanged to
                // viewModel.copyRssUrl.
                val onCopyRss = remember(viewModel) {
                    { mode: String ->
                        menuExpanded.value = false
                        viewModel.copyRssUrl(mode)
                    }
                }
                // Tapping only sets menuExpanded; the menu appears because its expanded argument
                // below reads that state.
                IconButton(onClick = openMenu) { PageViewMoreIcon() }
                // Reading uiState.value here makes this composable recompose when permissions or
                // commentCount change, so the menu always receives current values.
                PageOverflowMenu(
                    expanded = menuExpanded.value,
                    onDismiss = closeMenu,
                    wikiId = viewModel.wikiId,
                    slug = viewModel.slug,
                    permissions = uiState.value.permissions,
                    commentCount = uiState.value.commentCount,
                    canUnsubscribe = canUnsubscribe,
                    onEdit = onEdit,
                    onEditActionsEdit = onEditActionsEdit,
                    onHistory = onHistory,
                    onComments = onComments,
                    onAttachments = onAttachments,
                    onRedirects = onRedirects,
                    onDelete = onDelete,
                    onSearch = onSearch,
                    onTags = onTags,
                    onChanges = onChanges,
                    onNewPage = onNewPage,
                    onSettings = onSettings,
                    onShare = onShare,
                    onUnsubscribe = onUnsubscribe,
                    onCopyRss = onCopyRss,
                    onRenamed = { newSlug ->
                        navController.navigate(WikisApp.pageView(viewModel.wikiId, newSlug)) {
                            // This pops the current entry, inclusive, before pushing the renamed
                            // page, so pressing back skips the old slug. For example, renaming
                            // page a to b leaves b where a was. If currentDestination is null,
                            // popUpTo is not set and the old entry stays.
                            navController.currentDestination?.id?.let { popUpTo(it) { inclusive = true } }
                        }
                    },
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    )
}
