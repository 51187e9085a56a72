/*
 * Renders whatever snackbar the supplied SnackbarHostState currently holds through Material3's
 * SnackbarHost, adding nothing else.
 */
package org.telvara.wikis.ui.page

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun PageViewSnackbar(snackbar: SnackbarHostState) {
    SnackbarHost(hostState = snackbar)
}
