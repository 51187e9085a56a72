/*
 * Shows a caller-supplied message in a snackbar. The text is fixed at construction, while the
 * other snackbar actions resolve a string resource when invoked.
 */
package org.telvara.people.ui.profile

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class ShowMessageSnackbar(
    private val snackbar: SnackbarHostState,
    private val msg: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar(msg)
    }
}
