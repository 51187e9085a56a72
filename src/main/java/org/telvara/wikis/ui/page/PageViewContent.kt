/*
 * Renders the body of a wiki page screen by choosing one view from the current PageViewUiState: a
 * loading skeleton, a not-found body that offers to create the page, an error with retry, or the
 * page itself. Route callbacks build their destinations from the model's wikiId and slug. Tag
 * edits go back to the model.
 */
package org.telvara.wikis.ui.page

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import org.telvara.android.ui.components.ErrorState
import org.telvara.wikis.navigation.WikisApp

@Composable
internal fun PageViewContent(
    padding: PaddingValues,
    model: PageViewModel,
    controller: NavController,
    snackbar: SnackbarHostState,
    stateDelegate: State<PageViewUiState>,
) {
    Box(Modifier.fillMaxSize().padding(padding)) {
        // Delegating through State means each read below subscribes this composition to uiState
        // changes.
        val state by stateDelegate
        when {
            // The skeleton appears only before any page has arrived, so reloading an existing page
            // keeps showing it.
            state.isLoading && state.page == null && !state.notFound -> PageSkeleton()
            state.notFound -> PageNotFoundBody(
                slug = model.slug,
                permissions = state.permissions,
                onCreate = {
                    controller.navigate(WikisApp.pageEdit(model.wikiId, model.slug))
                },
            )
            // Branch order matters. notFound wins over error, and an error with a page already
            // shown falls through to PageBody, so a failed refresh leaves the old page visible. If
            // no branch matches, the Box stays empty.
            state.error != null && state.page == null -> ErrorState(
                message = state.error!!,
                onRetry = { model.loadPage() },
            )
            state.page != null -> PageBody(
                page = state.page!!,
                wikiId = model.wikiId,
                slug = model.slug,
                canEdit = state.permissions.edit,
                snackbarHostState = snackbar,
                tags = state.tags,
                onLinkClick = { s ->
                    controller.navigate(WikisApp.pageView(model.wikiId, s))
                },
                onTagTap = { tag ->
                    controller.navigate(WikisApp.tagPages(model.wikiId, tag))
                },
                onTagsChanged = { tags -> model.updatePageTags(tags) },
            )
        }
    }
}
