package org.telvara.settings.ui.notificationprefs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Back arrow in the top bar. */
@Composable
private fun BackButton(onBack: () -> Unit) {
    // The auto-mirrored arrow flips in right-to-left layouts; a null contentDescription gives the
    // icon no label.
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    )
}
