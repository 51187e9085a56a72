/*
 * Runs the unsubscribe call and reports the outcome in a snackbar. On success it closes the dialog
 * and returns to the wikis list. On failure it shows the exception's message, or a fallback
 * string.
 */
package org.telvara.wikis.ui.page

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import androidx.compose.material3.SnackbarHostState
import org.telvara.wikis.R

internal suspend fun unsubscribeFromPage(
    model: PageViewModel,
    snackbar: SnackbarHostState,
    appContext: Context,
    controller: NavController,
    unsubDialogOpenState: MutableState<Boolean>,
    unsubscribingState: MutableState<Boolean>,
) {
    try {
        model.unsubscribe()
        snackbar.showSnackbar(appContext.getString(R.string.wikis_unsubscribe_success))
        // showSnackbar suspends until dismissed, so the dialog closes only afterwards.
        unsubDialogOpenState.value = false
        // Return to the wikis list, keeping it on the back stack.
        controller.popBackStack("wikis", inclusive = false)
    } catch (e: Exception) {
        snackbar.showSnackbar(
            e.message?.takeIf { it.isNotBlank() }
                ?: appContext.getString(R.string.wikis_unsubscribe_failed)
        )
    } finally {
        // Reset on every path, clearing the progress label.
        unsubscribingState.value = false
    }
}
