/*
 * Shows a centered spinner while deciding which feed to open: the last viewed id stored under the
 * feeds key, or "__all__" when none is stored, is passed to onResolve.
 */
package org.telvara.feeds.ui.router

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import org.telvara.android.ui.components.LastViewedStore

internal const val FEEDS_FEATURE = "feeds"

@Composable
fun FeedsRouter(onResolve: (String) -> Unit) {
    val ctx = LocalContext.current
    // The Unit key runs this once each time the router enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        onResolve(LastViewedStore.get(ctx, FEEDS_FEATURE) ?: "__all__")
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
