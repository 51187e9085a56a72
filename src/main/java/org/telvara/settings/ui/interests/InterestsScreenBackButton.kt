/*
 * Holds the back callback and draws it as an arrow icon button for the interests screen's top bar.
 */
package org.telvara.settings.ui.interests

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.android.R

/** Top-bar navigation-icon slot for the interests screen. */
internal class InterestsScreenBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    fun Content() {
        IconButton(onClick = onBack) {
            // The auto-mirrored arrow flips in right-to-left layouts, and the shared back string
            // gives screen readers a label.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
            )
        }
    }
}
