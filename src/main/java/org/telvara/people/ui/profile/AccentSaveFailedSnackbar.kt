/*
 * Shows the accent-save failure message in a snackbar when invoked as a suspend action, ignoring
 * the scope argument.
 */
package org.telvara.people.ui.profile

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import org.telvara.people.R

internal class AccentSaveFailedSnackbar(
    private val snackbar: SnackbarHostState,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The string is looked up at each call, and showSnackbar suspends until the snackbar is
        // dismissed.
        snackbar.showSnackbar(context.getString(R.string.people_profile_save_accent_failed))
    }
}
