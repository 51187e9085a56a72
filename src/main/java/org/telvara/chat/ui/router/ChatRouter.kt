package org.telvara.chat.ui.router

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

/**
 * Feature key passed to LastViewedStore.get when resolving the chat destination.
 */
const val CHAT_FEATURE = "chat"

@Composable
fun ChatRouter(onResolve: (String) -> Unit) {
    val context: Context = LocalContext.current
    // Keyed on Unit, so onResolve runs once when this composable enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // A null lookup result is passed on as an empty string.
        onResolve(LastViewedStore.get(context, CHAT_FEATURE) ?: "")
    }
    // Spinner stays until the caller acts on onResolve.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
