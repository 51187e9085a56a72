/*
 * Wraps the back icon in an icon button that calls onBack when tapped.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ConnectedAccountsBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) { BackIcon() }
}
