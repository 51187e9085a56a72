/*
 * Writes every string the view model's toasts emit into snack, suspending while it collects.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.runtime.MutableState

internal suspend fun collectToasts(vm: ConnectedAccountsViewModel, snack: MutableState<String?>) {

            vm.toasts.collect { snack.value = it }
        }
