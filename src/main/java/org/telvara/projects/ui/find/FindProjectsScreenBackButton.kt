/*
 * Supplies a back arrow icon button that runs the given callback when tapped.
 */
package org.telvara.projects.ui.find

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.Composable

/** Back navigation icon button. */
internal class FindProjectsScreenBackButton(private val onBack: () -> Unit) {
    @Composable operator fun invoke() {
        // The arrow is auto-mirrored, so it flips in right-to-left layouts, and the localized back
        // string serves as its content description.
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back)) }
        )
    }
}
