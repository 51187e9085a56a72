/*
 * Wraps a back-navigation callback in a Compose icon button, rendered by calling the instance.
 */
package org.telvara.chat.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Top bar navigation icon that invokes [onBack] when clicked. */
internal class ChatSettingsBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The arrow icon has no content description, so the button carries no spoken label of its
        // own.
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
        )
    }
}
