/*
 * Wraps a drawer-opening callback in an icon button; invoking the instance during composition
 * emits the button, and each tap calls the stored callback directly.
 */
package org.telvara.projects.ui.project

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.ui.res.stringResource
import org.telvara.projects.R
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Navigation button that opens the drawer. */
internal class ProjectMenuButton(private val onOpenDrawer: () -> Unit) {
    @Composable
    operator fun invoke() {
        // The content description reuses the project list title string.
        IconButton(
            onOpenDrawer,
            content = { Icon(Icons.Default.Menu, stringResource(R.string.projects_list_title)) }
        )
    }
}
