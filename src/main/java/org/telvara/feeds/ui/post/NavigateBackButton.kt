/*
 * Renders a back-arrow icon button that calls the supplied callback when tapped, with the shared
 * common back string as the icon's accessibility label.
 */
package org.telvara.feeds.ui.post

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.Composable

@Composable
internal fun NavigateBackButton(
    onNavigateBack: () -> Unit,
) {
  IconButton(onClick = onNavigateBack, content = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back))
  })
}
