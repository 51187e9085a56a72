package org.telvara.settings.ui.notificationprefs

import androidx.compose.runtime.MutableState

/** Collects the viewmodel toast flow and shows each message as the snackbar string. Never returns. */
private suspend fun collectToasts(
    viewModel: NotificationPrefsViewModel,
    snackState: MutableState<String>,
) {
    // Runs in the caller's coroutine, so cancelling that scope stops collection.
    viewModel.toasts.collect(SnackToastCollector(snackState))
}
