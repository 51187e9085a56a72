/*
 * Shows a Compose text button that starts an unsubscribe request on a caller-supplied coroutine
 * scope. While the shared isUnsubscribing flag is true, the button shows a small spinner instead
 * of its label. A tap sets the flag and then launches unsubscribeFromPage with the view model,
 * snackbar, context, navigation controller and both state flags. Nothing in this file resets the
 * flag, so the button stays disabled until other code clears it.
 */
package org.telvara.wikis.ui.page

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ============================================================
// Unsubscribe button
// ============================================================

/**
 * Button that starts unsubscribing.
 * Disabled while the request is in flight.
 */
@Composable
fun UnsubscribeButton(
    scope: CoroutineScope,
    viewModel: PageViewModel,
    context: Context,
    navController: NavController,
    isUnsubscribing: MutableState<Boolean>,
    snackbar: SnackbarHostState,
    unsubscribeDialogOpen: MutableState<Boolean>,
) {
    // Reading isUnsubscribing.value here subscribes this composable to the flag, so setting it in
    // the click handler recomposes the button as disabled.
    TextButton(
        onClick = {
            onUnsubscribeClick(
                scope = scope,
                isUnsubscribing = isUnsubscribing,
                viewModel = viewModel,
                snackbar = snackbar,
                context = context,
                navController = navController,
                unsubscribeDialogOpen = unsubscribeDialogOpen,
            )
        },
        enabled = !isUnsubscribing.value,
        content = { UnsubscribeButtonText(isUnsubscribing) },
    )
}

private fun onUnsubscribeClick(
    scope: CoroutineScope,
    isUnsubscribing: MutableState<Boolean>,
    viewModel: PageViewModel,
    snackbar: SnackbarHostState,
    context: Context,
    navController: NavController,
    unsubscribeDialogOpen: MutableState<Boolean>,
) {
    // Set before launching, so the next recomposition disables the button and a second tap cannot
    // start another request. Nothing here clears it; the flag is handed to unsubscribeFromPage
    // with the rest of the state.
    isUnsubscribing.value = true
    // launch returns at once, so onClick finishes before the request does; the flag is what blocks
    // repeat taps meanwhile.
    scope.launch {
        unsubscribeFromPage(
            model = viewModel,
            snackbar = snackbar,
            appContext = context,
            controller = navController,
            unsubDialogOpenState = unsubscribeDialogOpen,
            unsubscribingState = isUnsubscribing,
        )
    }
}

@Composable
private fun UnsubscribeButtonText(isUnsubscribing: MutableState<Boolean>) {
    // One colour read feeds both branches, so the spinner and the label share the theme's error
    // colour.
    val errorColor = MaterialTheme.colorScheme.error
    // This reads the same flag that drives enabled, so the button shows the spinner for exactly as
    // long as it is disabled.
    if (isUnsubscribing.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = errorColor,
        )
    } else {
        Text("Unsubscribe", color = errorColor)
    }
}
