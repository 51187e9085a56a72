/*
 * Shows a back-arrow icon button that pops the given NavController's back stack when tapped; the
 * icon has no content description.
 */
package org.telvara.wikis.ui.history

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

internal class NavigateBackButton(
    private val controller: NavController,
) {
    @Composable
    operator fun invoke() {
        // Remembered per controller, so the same lambda is reused across recompositions until the
        // controller instance changes.
        val onClick: () -> Unit = remember(controller) { { controller.popBackStack() } }
        IconButton(
            onClick = onClick,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
        )
    }
}
