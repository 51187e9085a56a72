package org.telvara.projects.ui.router

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import org.telvara.android.ui.components.LastViewedStore

const val PROJECTS_FEATURE = "projects"

/**
 * Index for the projects feature. Shows a progress indicator while it looks up
 * the last-viewed project id and passes it to [onResolve], or "" when none is
 * stored.
 */
@Composable
fun ProjectsRouter(onResolve: (String) -> Unit) {
    val context = LocalContext.current
    // Keyed on Unit, so the lookup runs once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val last = LastViewedStore.get(context, PROJECTS_FEATURE)
        // A missing id becomes "", so callers must treat the empty string as no stored project.
        onResolve(last ?: "")
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
