package org.telvara.settings.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.OAuthProviderLabel(provider: String) {
    // Only the first character is uppercased, e.g. "example" becomes "Example"; empty input stays
    // empty.
    val label = provider.replaceFirstChar { it.uppercase() }
    Text(text = label)
}
