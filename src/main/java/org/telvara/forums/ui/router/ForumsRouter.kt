/*
 * Shows a centered spinner while reading the forums entry from LastViewedStore and passing it to
 * onResolve, with an empty string when the lookup returns null.
 */
package org.telvara.forums.ui.router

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

const val FORUMS_FEATURE = "forums"

@Composable
fun ForumsRouter(onResolve: (String) -> Unit) {
    val ctx: Context = LocalContext.current
    // Keyed on Unit, the lookup runs once when this enters composition, not on each recomposition.
    LaunchedEffect(Unit) {
        onResolve(LastViewedStore.get(ctx, FORUMS_FEATURE) ?: "")
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}
