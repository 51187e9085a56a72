/*
 * Turns each snackbar event into formatted text and shows it in a separate coroutine, so emit
 * returns without waiting for the snackbar.
 */
package org.telvara.wikis.ui.redirects

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class RedirectsSnackbarCollector(
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<RedirectsSnackbar> {
    override suspend fun emit(event: RedirectsSnackbar) {
        // The args are spread as format arguments into the resource string.
        val text: String = context.getString(event.messageRes, *event.args.toTypedArray())
        scope.launch {
            snackbarHostState.showSnackbar(text)
        }
    }
}
