/*
 * Renders a back-arrow icon button that calls onBack when tapped; the icon is given a null content
 * description.
 */
package org.telvara.settings.ui.display

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun DisplayScreenBackButton(onBack: () -> Unit) {
  IconButton(onClick = onBack, content = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
  })
}
