/*
 * Opens a wiki at its home page. While the view model's state holds no wiki, it shows loading, or
 * an error with retry. Once a wiki arrives, it navigates to that wiki's home page and takes this
 * screen off the back stack.
 */
package org.telvara.wikis.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavController
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.navigation.WikisApp

data class WikiHomeUiState(
    val loading: Boolean = false,
    val wiki: WikiInfo? = null,
    val error: MochiError? = null,
)

/** Opens a wiki at its home page, in place of this screen. */
@Composable
fun WikiHomeScreen(navController: NavController, viewModel: WikiHomeViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    /**
     * Keyed on state.wiki, so the navigation runs once per wiki value rather than on every
     * recomposition.
     */
    LaunchedEffect(state.wiki) {
        val wiki = state.wiki ?: return@LaunchedEffect
        // A blank home slug falls back to home. Popping up to and including the current
        // destination removes this screen, so back skips it.
        navController.navigate(WikisApp.pageView(wiki.id, wiki.home.ifBlank { "home" })) {
            navController.currentDestination?.id?.let { popUpTo(it) { inclusive = true } }
        }
    }
    when {
        // Retry calls load again, and the effect above navigates once it yields a wiki.
        state.error != null -> ErrorState(message = userMessage(state.error!!), onRetry = viewModel::load)
        else -> LoadingState()
    }
}
